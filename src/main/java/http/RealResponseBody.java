/*
 * Holds a fixed media type, length and okio source and returns them unchanged, so string() and
 * close() from ResponseBody act on this one source.
 */
package http;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okio.BufferedSource;

public class RealResponseBody extends ResponseBody {

  public final MediaType contentType;
  public final long contentLength;
  public final BufferedSource source;

  public RealResponseBody(MediaType contentType, long contentLength, BufferedSource source) {
    this.contentType = contentType;
    this.contentLength = contentLength;
    this.source = source;
  }

  @Override public long contentLength() {
    return contentLength;
  }

  /**
   * May be null, in which case string() decodes as UTF-8.
   */
  @Override @Nullable public MediaType contentType() {
    return contentType;
  }

  @Override public BufferedSource source() {
    return source;
  }
}
