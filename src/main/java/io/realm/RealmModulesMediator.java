package io.realm;

import io.realm.internal.RealmObjectProxy;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The RealmModule annotation marks this class as a Realm module covering the model classes listed
 * below.
 */
@io.realm.annotations.RealmModule
class RealmModulesMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * The twelve classes in this set must match the twelve branches of every dispatch chain in
     * this class. A model class added here but not to a chain makes that method throw the
     * missing-proxy exception.
     */
    private static final java.util.Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // An initial capacity of 12 equals the number of classes added below.
        java.util.Set<Class<? extends RealmModel>> modelClasses = new java.util.HashSet<Class<? extends RealmModel>>(12);
        modelClasses.add(studio.solsanor.wasteapp.model.UserPublic.class);
        modelClasses.add(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class);
        modelClasses.add(studio.solsanor.wasteapp.model.Community.class);
        modelClasses.add(studio.solsanor.wasteapp.model.Spot.class);
        modelClasses.add(studio.solsanor.wasteapp.model.Building.class);
        modelClasses.add(studio.solsanor.wasteapp.model.Message.class);
        modelClasses.add(studio.solsanor.wasteapp.model.SpotCategory.class);
        modelClasses.add(studio.solsanor.wasteapp.model.SpotType.class);
        modelClasses.add(studio.solsanor.wasteapp.model.News.class);
        modelClasses.add(studio.solsanor.wasteapp.model.Site.class);
        modelClasses.add(studio.solsanor.wasteapp.model.SpotLocation.class);
        modelClasses.add(studio.solsanor.wasteapp.model.SpotUserFavorite.class);
        // The set is wrapped as unmodifiable and then shared by every call to getModelClasses. Any
        // attempt by a caller to add or remove a class throws UnsupportedOperationException.
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public java.util.Map<Class<? extends RealmModel>, io.realm.internal.OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new HashMap is built on every call, so a caller may change the returned map without
        // affecting later calls. Each value comes from the matching proxy's own schema
        // description.
        java.util.Map<Class<? extends RealmModel>, io.realm.internal.OsObjectSchemaInfo> infoMap = new java.util.HashMap<Class<? extends RealmModel>, io.realm.internal.OsObjectSchemaInfo>(12);
        infoMap.put(studio.solsanor.wasteapp.model.UserPublic.class, studio_solsanor_wasteapp_model_UserPublicRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class, studio_solsanor_wasteapp_model_SpotUserConversationStatusRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.Community.class, studio_solsanor_wasteapp_model_CommunityRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.Spot.class, studio_solsanor_wasteapp_model_SpotRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.Building.class, studio_solsanor_wasteapp_model_BuildingRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.Message.class, studio_solsanor_wasteapp_model_MessageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.SpotCategory.class, studio_solsanor_wasteapp_model_SpotCategoryRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.SpotType.class, studio_solsanor_wasteapp_model_SpotTypeRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.News.class, studio_solsanor_wasteapp_model_NewsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.Site.class, studio_solsanor_wasteapp_model_SiteRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.SpotLocation.class, studio_solsanor_wasteapp_model_SpotLocationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(studio.solsanor.wasteapp.model.SpotUserFavorite.class, studio_solsanor_wasteapp_model_SpotUserFavoriteRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    @Override
    public io.realm.internal.ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, io.realm.internal.OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        // Matching uses exact class equality, so the order of the branches does not matter. A
        // subclass of a model class matches none of them and falls through to the exception.
        if (clazz.equals(studio.solsanor.wasteapp.model.UserPublic.class)) {
            return studio_solsanor_wasteapp_model_UserPublicRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class)) {
            return studio_solsanor_wasteapp_model_SpotUserConversationStatusRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Community.class)) {
            return studio_solsanor_wasteapp_model_CommunityRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Spot.class)) {
            return studio_solsanor_wasteapp_model_SpotRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Building.class)) {
            return studio_solsanor_wasteapp_model_BuildingRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Message.class)) {
            return studio_solsanor_wasteapp_model_MessageRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotCategory.class)) {
            return studio_solsanor_wasteapp_model_SpotCategoryRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotType.class)) {
            return studio_solsanor_wasteapp_model_SpotTypeRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.News.class)) {
            return studio_solsanor_wasteapp_model_NewsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Site.class)) {
            return studio_solsanor_wasteapp_model_SiteRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotLocation.class)) {
            return studio_solsanor_wasteapp_model_SpotLocationRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserFavorite.class)) {
            return studio_solsanor_wasteapp_model_SpotUserFavoriteRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Any class not listed above ends here, with an exception built by
            // getMissingProxyClassException rather than a null column info.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // The class check runs before the lookup, the same as in createColumnInfo.
        checkClass(clazz);

        if (clazz.equals(studio.solsanor.wasteapp.model.UserPublic.class)) {
            // Each returned name is the model class's simple name. Renaming a model class leaves
            // this string unchanged unless it is edited too.
            return "UserPublic";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class)) {
            return "SpotUserConversationStatus";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Community.class)) {
            return "Community";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Spot.class)) {
            return "Spot";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Building.class)) {
            return "Building";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Message.class)) {
            return "Message";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotCategory.class)) {
            return "SpotCategory";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotType.class)) {
            return "SpotType";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.News.class)) {
            return "News";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Site.class)) {
            return "Site";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotLocation.class)) {
            return "SpotLocation";
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserFavorite.class)) {
            return "SpotUserFavorite";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, io.realm.internal.Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched before the try so that the finally block always has something to
        // clear. Each proxy constructor below takes no arguments, so the realm, row, column info,
        // default-value flag and excluded fields reach it only through this context.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context must be set before any proxy is constructed. Setting it inside the try
            // means a failing check or an unlisted class still reaches the clear below.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(studio.solsanor.wasteapp.model.UserPublic.class)) {
                // clazz.cast is a checked cast. It succeeds because clazz equals the model class
                // and the proxy is a subclass of it.
                return clazz.cast(new studio_solsanor_wasteapp_model_UserPublicRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_SpotUserConversationStatusRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Community.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_CommunityRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Spot.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_SpotRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Building.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_BuildingRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Message.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_MessageRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotCategory.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_SpotCategoryRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotType.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_SpotTypeRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.News.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_NewsRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Site.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_SiteRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotLocation.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_SpotLocationRealmProxy());
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserFavorite.class)) {
                return clazz.cast(new studio_solsanor_wasteapp_model_SpotUserFavoriteRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally keeps this row and realm from leaking into the next object built
            // from the same context. That holds even when an exception is thrown.
            objectContext.clear();
        }
    }

    @Override
    public java.util.Set<Class<? extends RealmModel>> getModelClasses() {
        // The same unmodifiable instance is returned every time rather than a copy.
        return MODEL_CLASSES;
    }

    /**
     * Without unwrapping to the superclass, a proxy would match none of the branches and throw.
     * Both plain model instances and proxies are accepted here.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, java.util.Map<RealmModel, RealmObjectProxy> cache) {
        // A proxy's superclass is the model class itself
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // The object is cast to the exact model type before the proxy call, which returns a
        // managed instance that is cast back to E.
        if (clazz.equals(studio.solsanor.wasteapp.model.UserPublic.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_UserPublicRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.UserPublic) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotUserConversationStatusRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotUserConversationStatus) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Community.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_CommunityRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.Community) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Spot.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.Spot) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Building.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_BuildingRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.Building) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Message.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_MessageRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.Message) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotCategory.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotCategoryRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotCategory) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotType.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotTypeRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotType) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.News.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_NewsRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.News) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Site.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SiteRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.Site) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotLocation.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotLocationRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotLocation) obj, update, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserFavorite.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotUserFavoriteRealmProxy.copyOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotUserFavorite) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, java.util.Map<RealmModel, Long> cache) {
        // The same proxy-or-model unwrapping as in copyOrUpdate is applied before routing. The
        // caller's cache is passed through so that one object reached twice uses the same entry.
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(studio.solsanor.wasteapp.model.UserPublic.class)) {
            studio_solsanor_wasteapp_model_UserPublicRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.UserPublic) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class)) {
            studio_solsanor_wasteapp_model_SpotUserConversationStatusRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotUserConversationStatus) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Community.class)) {
            studio_solsanor_wasteapp_model_CommunityRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Community) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Spot.class)) {
            studio_solsanor_wasteapp_model_SpotRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Spot) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Building.class)) {
            studio_solsanor_wasteapp_model_BuildingRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Building) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Message.class)) {
            studio_solsanor_wasteapp_model_MessageRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Message) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotCategory.class)) {
            studio_solsanor_wasteapp_model_SpotCategoryRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotCategory) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotType.class)) {
            studio_solsanor_wasteapp_model_SpotTypeRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotType) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.News.class)) {
            studio_solsanor_wasteapp_model_NewsRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.News) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Site.class)) {
            studio_solsanor_wasteapp_model_SiteRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Site) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotLocation.class)) {
            studio_solsanor_wasteapp_model_SpotLocationRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotLocation) obj, cache);
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserFavorite.class)) {
            studio_solsanor_wasteapp_model_SpotUserFavoriteRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotUserFavorite) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * All elements are routed by the class of the first element alone. The collection is therefore
     * expected to hold a single model type. An empty collection writes nothing and throws nothing.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache is shared by the first element and the rest of the iterator, so the later
        // calls see entries recorded for earlier ones. Its initial capacity is the collection
        // size, e.g. 50 objects gives a map sized for 50.
        java.util.Map<RealmModel, Long> cache = new java.util.HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original model type
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(studio.solsanor.wasteapp.model.UserPublic.class)) {
                studio_solsanor_wasteapp_model_UserPublicRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.UserPublic) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class)) {
                studio_solsanor_wasteapp_model_SpotUserConversationStatusRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotUserConversationStatus) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Community.class)) {
                studio_solsanor_wasteapp_model_CommunityRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Community) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Spot.class)) {
                studio_solsanor_wasteapp_model_SpotRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Spot) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Building.class)) {
                studio_solsanor_wasteapp_model_BuildingRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Building) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Message.class)) {
                studio_solsanor_wasteapp_model_MessageRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Message) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotCategory.class)) {
                studio_solsanor_wasteapp_model_SpotCategoryRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotCategory) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotType.class)) {
                studio_solsanor_wasteapp_model_SpotTypeRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotType) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.News.class)) {
                studio_solsanor_wasteapp_model_NewsRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.News) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.Site.class)) {
                studio_solsanor_wasteapp_model_SiteRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.Site) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotLocation.class)) {
                studio_solsanor_wasteapp_model_SpotLocationRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotLocation) object, cache);
            } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserFavorite.class)) {
                studio_solsanor_wasteapp_model_SpotUserFavoriteRealmProxy.insertOrUpdate(realm, (studio.solsanor.wasteapp.model.SpotUserFavorite) object, cache);
            } else {
                // An unlisted first element throws before anything from the rest of the iterator
                // is written.
                throw getMissingProxyClassException(clazz);
            }
            // The iterator has already moved past the first element, so the proxy's iterator
            // variant receives only the remaining ones and the first is not written twice. With a
            // single-element collection this block is skipped.
            if (iterator.hasNext()) {
                if (clazz.equals(studio.solsanor.wasteapp.model.UserPublic.class)) {
                    studio_solsanor_wasteapp_model_UserPublicRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class)) {
                    studio_solsanor_wasteapp_model_SpotUserConversationStatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.Community.class)) {
                    studio_solsanor_wasteapp_model_CommunityRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.Spot.class)) {
                    studio_solsanor_wasteapp_model_SpotRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.Building.class)) {
                    studio_solsanor_wasteapp_model_BuildingRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.Message.class)) {
                    studio_solsanor_wasteapp_model_MessageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotCategory.class)) {
                    studio_solsanor_wasteapp_model_SpotCategoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotType.class)) {
                    studio_solsanor_wasteapp_model_SpotTypeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.News.class)) {
                    studio_solsanor_wasteapp_model_NewsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.Site.class)) {
                    studio_solsanor_wasteapp_model_SiteRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotLocation.class)) {
                    studio_solsanor_wasteapp_model_SpotLocationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserFavorite.class)) {
                    studio_solsanor_wasteapp_model_SpotUserFavoriteRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    // This branch can only be reached if the chain above and this chain differ,
                    // since clazz has already matched one of the first chain's branches.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, java.util.Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The superclass is taken without checking for a proxy, so realmObject must be a proxy
        // instance. The lookup below only works when its superclass is one of the listed model
        // classes. If it is not, the chain falls through to the missing-proxy exception.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(studio.solsanor.wasteapp.model.UserPublic.class)) {
            // Copying starts at depth 0. maxDepth is passed on unchanged to the proxy, which works
            // out how far to follow references from there.
            return clazz.cast(studio_solsanor_wasteapp_model_UserPublicRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.UserPublic) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserConversationStatus.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotUserConversationStatusRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.SpotUserConversationStatus) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Community.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_CommunityRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.Community) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Spot.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.Spot) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Building.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_BuildingRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.Building) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Message.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_MessageRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.Message) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotCategory.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotCategoryRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.SpotCategory) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotType.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotTypeRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.SpotType) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.News.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_NewsRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.News) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.Site.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SiteRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.Site) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotLocation.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotLocationRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.SpotLocation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(studio.solsanor.wasteapp.model.SpotUserFavorite.class)) {
            return clazz.cast(studio_solsanor_wasteapp_model_SpotUserFavoriteRealmProxy.createDetachedCopy((studio.solsanor.wasteapp.model.SpotUserFavorite) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * This mediator always reports true.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
