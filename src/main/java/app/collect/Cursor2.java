package app.collect;

public interface Cursor2 extends Iterator {
    @Override
    boolean hasNext();

    @Override
    Object next();

    @Override
    void remove();
}
