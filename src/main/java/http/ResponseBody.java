/*
 * Base for response bodies: subclasses supply a media type, length and okio source, string()
 * decodes the whole source to text and closes it, and close() closes it too.
 */
package http;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSource;

public abstract class ResponseBody implements Closeable {
  @Nullable public abstract MediaType contentType();
  public abstract long contentLength();
  public abstract BufferedSource source();

  public final String string() throws IOException {
    BufferedSource source = source();
    try {
      MediaType contentType = contentType();
      Charset charset = null;
      if (contentType != null) {
        try {
          // A charset parameter Java does not recognize makes charset() throw
          // IllegalArgumentException, so the body falls back to UTF-8, as with a missing one.
          if (contentType.charset() != null) {
            charset = contentType.charset();
          }
        } catch (IllegalArgumentException ignored) {
        }
      }
      if (charset == null) charset = StandardCharsets.UTF_8;
      return source.readString(Util.bomAwareCharset(source, charset));
    } finally {
      Util.closeQuietly(source);
    }
  }

  @Override public void close() {
    Util.closeQuietly(source());
  }
}
