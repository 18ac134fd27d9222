// Stand-in for Realm's result list (RealmResults): a plain list, filled from SQLite by DataRepository.
package io.realm;

import java.util.ArrayList;

/**
 * It never updates itself, unlike Realm's live results.
 */
public class RealmResults<E> extends ArrayList<E> {
}
