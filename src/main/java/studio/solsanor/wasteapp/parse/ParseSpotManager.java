/*
 * Saves a spot to Parse and mirrors it locally as a chain of three background steps. The
 * SpotLocation row is saved first, then the Spot that points to it, and then a cloud function
 * stores the encrypted image key under the spot's id. Each step starts only in the success
 * callback of the step before it. On full success the location and spot are saved locally with
 * their sync flag set, and the completion is told.
 */
package studio.solsanor.wasteapp.parse;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.File;
import java.util.Map;

import studio.solsanor.wasteapp.model.Building;
import studio.solsanor.wasteapp.model.Community;
import studio.solsanor.wasteapp.model.Site;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotCategory;
import studio.solsanor.wasteapp.model.SpotLocation;
import studio.solsanor.wasteapp.model.SpotType;
import studio.solsanor.wasteapp.utils.CryptoUtils;

public final class ParseSpotManager {

    private ParseSpotManager() {

    }

    /**
     * Passing an existing spot updates it by id, and passing null creates a new one. type, site,
     * spotLocation, community and completion are dereferenced without checks, so they must be
     * non-null; category, building, fileUri and mapUri are optional.
     */
    public static void createOrUpdate(Context context,
                                      final Spot spot,
                                      String description,
                                      final SpotType type,
                                      final SpotCategory category,
                                      final Site site,
                                      final Building building,
                                      String floorRoom,
                                      SpotLocation spotLocation,
                                      String fileUri,
                                      String mapUri,
                                      final String imageKey,
                                      Community community,
                                      final SimpleParseCompletion completion
    ) {
        final ParseObject spotObject = new ParseObject("Spot");

        if (spot != null) {
            // With an object id set, the save updates that row instead of inserting a new one.
            spotObject.setObjectId(spot.getId());
        }

        spotObject.put("description", description);
        spotObject.put("spotType", ParseObject.createWithoutData("SpotType", type.getId()));
        if (category != null)
            spotObject.put("spotCategory", ParseObject.createWithoutData("SpotCategory", category.getId()));
        spotObject.put("site", ParseObject.createWithoutData("Site", site.getId()));
        if (building != null)
            spotObject.put("building", ParseObject.createWithoutData("Building", building.getId()));
        spotObject.put("floorRoom", floorRoom);
        // A new SpotLocation object is created on every call, even when an existing spot is being
        // updated, so each save writes a new location row.
        final ParseObject spotLocationObject = new ParseObject("SpotLocation");
        spotLocationObject.put("address", spotLocation.getAddress());
        spotLocationObject.put("gpsCoordinates", new ParseGeoPoint(spotLocation.getLatLng().latitude, spotLocation.getLatLng().longitude));
        // The same community pointer is set on both the location and the spot.
        spotLocationObject.put("community", ParseObject.createWithoutData("Community", community.getId()));
        spotObject.put("spotLocation", spotLocationObject);
        if (fileUri != null) {
            File sourceFile = new File(fileUri);
            ParseFile file = new ParseFile(sourceFile);
            spotObject.put("sourcePicture", file);
        }
        if (mapUri != null) {
            File mapFile = new File(mapUri);
            ParseFile mapParseFile = new ParseFile(mapFile);
            spotObject.put("drawnPicture", mapParseFile);
        }
        spotObject.put("community", ParseObject.createWithoutData("Community", community.getId()));

        // Saving the location first means the spot is saved only after its location exists on the
        // server.
        spotLocationObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    // Each failure ends the chain at that point and passes on the Parse error; the
                    // later steps do not run.
                    completion.done(false, e);
                } else {
                    final SpotLocation spotLocationRealm = new SpotLocation(spotLocationObject);

                    spotLocationRealm.setLBInSync(true);
                    // The local location copy is stored as soon as its save succeeds, so it
                    // remains even if a later step fails.
                    SpotLocation.save(spotLocationRealm);

                    spotObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                completion.done(false, e);
                            } else {
                                // This step runs whether or not a picture was attached. imageKey
                                // is encrypted with the user's key before it is sent.
                                String key = CryptoUtils.encryptPictureKey(CryptoUtils.getUserKey(), imageKey);
                                Map<String, Object> params = ParseCloudManager.getDefaultParams();
                                params.put("key", key);
                                // The successful save sets getObjectId, so it is available here
                                // even for a new spot.
                                params.put("spotId", spotObject.getObjectId());

                                ParseCloud.callFunctionInBackground("saveSpotImageKey", params, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, ParseException e) {
                                        if (e != null) {
                                            completion.done(false, e);
                                        } else {
                                            // The local Spot is built from the saved Parse object
                                            // plus the model objects passed in, and it is stored
                                            // only after all three remote steps succeed.
                                            final Spot spotRealm = new Spot(spotObject, type, category, site, building);

                                            spotRealm.setLBInSync(true);
                                            Spot.save(spotRealm);
                                            completion.done(true, null);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

}
