// Stand-in for Realm's result callback: receives the results.
package io.realm;

public interface v<T> {
    void a(T t);
}
