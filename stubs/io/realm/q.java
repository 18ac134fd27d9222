// Stand-in for Realm's ordered collection type: the element at an index.
package io.realm;

public interface q {
    Object a(int index);
}
