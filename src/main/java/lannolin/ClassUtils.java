/*
 * Finds where a class was loaded from, either as a local File when its code source uses the file
 * protocol, or as a resource URL looked up inside that location.
 */
package lannolin;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class ClassUtils {
  @Nullable
  public static File getClassFile(Class cls) {
    LoggerFactory.getLogger("q.classUtils").debug("class = " + cls);
    java.net.URL url = cls.getProtectionDomain().getCodeSource().getLocation();
    LoggerFactory.getLogger("q.classUtils").debug("url = " + url);

    try {
      if(!Objects.equals(url.getProtocol(), "file")) {
        return null;
      } else {
        // The URL path is percent-encoded, so decoding turns %20 back into a space before the File
        // is built.
        String path = URLDecoder.decode(url.getFile(), "UTF-8");
        File file = new File(path);
        LoggerFactory.getLogger("q.classUtils").debug("file = " + file);
        return file;
      }
    } catch (UnsupportedEncodingException e) {
      Assertions.report(e);
      return null;
    }
  }

  @Nullable
  public static URL getClassResource(Class cls, String relative) {
    Assertions.check(relative.startsWith("/"));
    URL codeResource = cls.getProtectionDomain().getCodeSource().getLocation();

    try {
      // A class loaded from file:/lib/a.jar with relative /x.txt gives jar:file:/lib/a.jar!/x.txt;
      // opening the stream proves that entry exists, and otherwise the class's own resource lookup
      // is used.
      URL url = new URL("jar:" + codeResource + "!" + relative);
      url.openStream().close();
      return url;
    } catch (IOException e) {
      return cls.getResource(relative);
    }
  }
}
