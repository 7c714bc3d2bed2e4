package com.lanbedex.data.handler;

/**
 * Base Class for http protocol data sources.
 */
public abstract class BaseHttpDataSource {

  /** Http URL prefix  */
  public static String HTTP_PREFIX = "http:";

  /** Https URL prefix  */
  public static String HTTPS_PREFIX = "https:";

  /** Index of this source's pool: 0 for HTTP, 1 for file */
  protected int protocol;

  /**
   * Opens the specified uri for reading and lets the datahandler handle the data.
   *
   * @param uri The uri for the source
   * @param dataHandler The datahandler which will handle the data
   */
  public abstract void open(String uri, DataHandler dataHandler);

  /**
   * Opens the specified uri and lets the datahandler handle the data.
   *
   * @param uri The uri for the source
   * @param dataHandler The datahandler which will handle the data
   * @param offset the data offset in bytes
   */
  public abstract void openAt(String uri, DataHandler dataHandler, long offset);

  /**
   * Same as {@link #openAt(String, DataHandler, long)} with an offset of 0.
   *
   * @param uri The uri for the source
   * @param dataHandler The datahandler which will handle the data
   */
  public final void openFromStart(String uri, DataHandler dataHandler) {
    // Delegates to the subclass's openAt, so any handling of the offset, including 0, is the
    // subclass's.
    openAt(uri, dataHandler, 0L);
  }

  /**
   * Same as {@link #openForWrite(String, DataHandler, long)} with an offset of 0.
   *
   * @param uri The uri for the source
   * @param dataHandler The datahandler which will handle the data
   */
  public final void openForWriteFromStart(String uri, DataHandler dataHandler) {
    // Delegates to the subclass's openForWrite. HttpDataSource accepts only a write offset of 0.
    openForWrite(uri, dataHandler, 0L);
  }

  /**
   * Opens the specified uri for writing and reading and lets the datahandler handle the data.
   *
   * @param uri The uri for the source
   * @param dataHandler The datahandler which will handle the data
   * @param offset the write offset in bytes
   */
  public abstract void openForWrite(String uri, DataHandler dataHandler, long offset);

  /**
   * Return the index of this source's pool.
   *
   * @return 0 for HTTP, 1 for file
   */
  public final int getProtocol() {
    // Returns 0 unless a subclass assigns protocol. HttpDataSource sets it to 0 in its
    // constructor and does not change it afterwards.
    return protocol;
  }
}
