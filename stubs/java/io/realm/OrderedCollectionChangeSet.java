// Stand-in for Realm 5's io.realm.OrderedCollectionChangeSet: the indices of the rows a commit modified.
package io.realm;

public class OrderedCollectionChangeSet {
    private final int[] changes;

    OrderedCollectionChangeSet(int[] changes) {
        this.changes = changes;
    }

    public int[] getChanges() {
        return changes;
    }
}
