// Stand-in for Realm's result list (RealmResults): a plain list, filled from SQLite by DataRepository.
package io.realm;

import java.util.ArrayList;

public class ac<E> extends ArrayList<E> implements q {

    @Override
    public E a(int index) {
        return get(index);
    }
}
