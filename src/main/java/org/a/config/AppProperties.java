/*
 * Loads one application.properties file when the class is first used and serves typed lookups from
 * it. The static block gets a stream from openConfigStream, which builds the file name from the
 * AppRegistry home path and then tries several places to find it. Where the file was found is kept
 * in loadedPath, so later getHomeDirectory calls return that file's folder. If nothing is found,
 * the properties stay empty and every getter returns its default or null.
 */
package org.a.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletContext;

public final class AppProperties {

  private static Properties properties = new Properties();
  /**
   * This must stay declared above the static block, because static initializers run in textual
   * order and an assignment placed after it would wipe the path that openConfigStream has just
   * recorded.
   */
  private static String loadedPath = null;

  static {
    // A null stream is not an error and just leaves the properties empty; a read failure is
    // rethrown unchecked, which surfaces as an ExceptionInInitializerError when the class is first
    // used.
    InputStream in = openConfigStream();
    if (in != null) {
      try {
        properties.load(in);
      } catch (IOException ioe) {
        throw new ConfigException(ioe);
      } finally {
        try {
          in.close();
        } catch (IOException ign) {

        }
      }
    }
  }

  public static int getIntProperty(String key, int defaultValue) {
    String str = properties.getProperty(key);
    if ((str == null) || (str.length() == 0)) {
      return defaultValue;
    }
    // Surrounding blanks are trimmed, so " 8 " gives 8, but non-numeric text throws
    // NumberFormatException instead of falling back to the default.
    return Integer.parseInt(str.trim());
  }

  public static String getHomeDirectory() {
    // While the static block runs, loadedPath is still null, so that first call falls through to
    // AppRegistry; after a load from disk or a file URL, this returns the loaded file's folder
    // with a trailing slash.
    if (loadedPath != null) {
      File f = new File(loadedPath);
      if (f.exists()) {
        return f.getParent() + "/";
      }
    }

    return AppRegistry.getInstance().getHomePath();
  }

  public static String getProperty(String key) {
    return properties.getProperty(key);
  }

  public static String getProperty(String key, String defaultValue) {
    String val = properties.getProperty(key);
    if (val == null) {
      return defaultValue;
    } else {
      return val;
    }
  }

  private static String resolveUrlPath(URL url) throws IOException {
    String returnPath = null;
    if (url == null) {
      return null;
    }

    String protocol = url.getProtocol();
    if ((protocol == null) || (protocol.isEmpty())) {
      returnPath = null;
    } else if (protocol.equals("file")) {
      try {
        File file = new File(url.toURI());
        returnPath = file.getCanonicalFile().getAbsolutePath();
      } catch (URISyntaxException ex) {
        returnPath = null;
      }
    } else if (protocol.equals("jndi")) {
      ServletContext servletContext = (ServletContext) AppRegistry.getInstance().getAttribute("web.app.servlet.context");
      if (servletContext == null)
        returnPath = null;
      else {
        String webAppContextPath = (String) AppRegistry.getInstance().getAttribute("web.app.config.home.path");
        if (webAppContextPath == null)
          returnPath = null;
        else {
          // With the home path "/opt/app/conf", an empty context path keeps the name from the
          // second slash ("/app/conf/application.properties"); otherwise it keeps it from the
          // third ("/conf/application.properties"), and getRealPath maps the result into the web
          // application.
          webAppContextPath = webAppContextPath + "/application.properties";
          String propsFileName = "";
          String ctx = servletContext.getContextPath();
          if ((ctx == null) || (ctx.isEmpty())) {
            // path from the second '/'
            int pos = -1;
            for (int i = 0; i < 2; i++) {
              pos = webAppContextPath.indexOf('/', pos + 1);
            }

            propsFileName = webAppContextPath.substring(pos);

          } else {
            // path from the third '/'
            int pos = -1;
            for (int i = 0; i < 3; i++) {
              pos = webAppContextPath.indexOf('/', pos + 1);
            }
            propsFileName = webAppContextPath.substring(pos);

          }

          returnPath = servletContext.getRealPath(propsFileName);
        }
      }
    } else {
      returnPath = null;
    }

    return returnPath;

  }

  public static boolean getBooleanProperty(String key, boolean defaultValue) {
    String str = properties.getProperty(key);
    if ((str == null) || (str.length() == 0)) {
      return defaultValue;
    }
    // Only "true" in any letter case gives true; any other non-blank text gives false, not the
    // default.
    return Boolean.parseBoolean(str.trim());
  }

  private static InputStream openConfigStream() {
    InputStream propsis = null;
    File propsFile = null;

    String homeDirProp = getHomeDirectory();
    String propsFileName = "";

    if (homeDirProp.trim().length() > 0) {
      propsFileName = homeDirProp + "application.properties";
    } else {
      propsFileName = "config/application.properties";
    }

    propsFile = new File(propsFileName);
    // The lookup order is a plain file on disk, then the context class loader, then the system
    // class loader, and finally the name itself treated as a URL.
    if (propsFile.exists()) {
      try {
        propsis = new FileInputStream(propsFile);
        loadedPath = propsFile.getCanonicalFile().getAbsolutePath();
      } catch (FileNotFoundException fex) {
        System.err.println(
            "Exception: [application.properties] not found");
      } catch (Exception ex) {

      }
    } else {
      try {
        // try to load it from classpath
        ClassLoader cload = Thread.currentThread().getContextClassLoader();
        URL url = null;
        if (cload != null) {
          url = cload.getResource(propsFileName);
        }
        if (url == null) {
          url = java.lang.ClassLoader.getSystemResource(propsFileName);
        }

        if (url == null) {
          // A name with no protocol makes this throw MalformedURLException, which is an
          // IOException, so the catch below leaves the stream null.
          url = new URL(propsFileName);
        }

        if (url != null) {

          loadedPath = resolveUrlPath(url);
          propsis = url.openStream();
        }
      } catch (IOException ioe) {
      }
    }

    return propsis;
  }
}
