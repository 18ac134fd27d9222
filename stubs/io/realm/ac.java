// Stand-in for Realm's result list (RealmResults): a plain list, filled from SQLite by DataRepository.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class ac<E> extends ArrayList<E> implements q {

    public ac() {
    }

    public ac(Collection<? extends E> items) {
        super(items);
    }

    @Override
    public E a(int index) {
        return get(index);
    }
}
