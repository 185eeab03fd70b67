package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;

import org.w3c.dom.Element;

/**
 * implementation of URL. This operates a lot like java.net.URL,
 * but it lets us change the contents by reference.
 */
public class YouRL implements Serializable, CloneImplemented
{
   @NonNls
public static final String copyrightNotice = 
      "Copyright 2013 Example Corp. All rights reserved";
   // tags
   public static final String URL_TAG          = "url";
   /**
    * Child element names written by writeXML and read back by initialize. Renaming one breaks
    * reading of earlier output.
    */
   public static final String PROTOCOL_TAG     = "proto";
   public static final String HOST_TAG         = "host";
   public static final String PORT_TAG         = "port";
   public static final String PATH_TAG         = "path";
   public static final String QUERY_TAG        = "query";
   public static final String REF_TAG          = "ref";
   public static final String USER_TAG         = "user";
   public static final String PASS_TAG         = "pass";
   public static final String PASS_ENC_TAG     = "pass_enc";

   public YouRL(URL url) {
      // A port of -1 means the URL had no explicit port, and it is stored as null. getFile
      // includes any query.
      this(
         url.getProtocol(), 
         url.getHost(), 
         (url.getPort() == -1 ? null : String.valueOf(url.getPort())), 
         url.getFile());
      this.setUserInfo(url.getUserInfo());
   }
   public YouRL(String protocol, String host, String file) {
      this(protocol, host, null, file);
   }
   public YouRL(String protocol, String host, String port, String file) {
      setProtocol(protocol);
      setHost   (host);
      setPort(port);

      FileParts fp = new FileParts(file);
      setPath(fp.getPath());
      setQuery(fp.getQuery());
      setRef(fp.getRef());
   }
   public YouRL(
         String protocol, 
         String userinfo, 
         String host, 
         String port, 
         String path, 
         String query, 
         String ref) {

      setProtocol(protocol);
      setUserInfo(userinfo);
      setHost   (host);
      setPort(port);
      setPath(path);
      setQuery(query);
      setRef(ref);
   }
   public YouRL(
         String protocol, 
         String user, 
         String pass, 
         String host, 
         String port, 
         String path, 
         String query, 
         String ref) {

      setProtocol(protocol);
      setUser(user);
      setPassword(pass);
      setHost   (host);
      setPort(port);
      setPath(path);
      setQuery(query);
      setRef(ref);
   }
   public YouRL(String spec, boolean maybeRelative) {

      // if true, it means
      // the spec might be an element in the path
      // if it's a slash, then we have to add
      // a place holder host, otherwise the 
      // parser thinks the user wants slash to
      // be the host and falls down

      if (maybeRelative) {
         String parseThis = spec;
         // (a) if it starts with slash, then prepend proto/host
         if (parseThis.indexOf("/")==0) {
            parseThis = "proto://host"+parseThis+"";

            // (b) if it contains no slash at all, prepend proto/host/
         } else if (parseThis.indexOf("/")==-1) {
            parseThis = "proto://host/"+parseThis+"";
         }

         if (parseThis.indexOf("://")==-1) {
            parseThis = "proto://"+parseThis+"";
         }
         spec = parseThis;
      }
      parse(spec);
   }
   public YouRL(String spec) {
      this(spec, false);
   }

   /**
    * Leaves every field null. clone fills them directly, bypassing the setters' normalisation.
    * Copying the references is enough because String values cannot change.
    */
   private YouRL() { //used for clone

   }

   public Object clone(){
      YouRL l = new YouRL();
      l.protocol = this.protocol;
      l.host = this.host;
      l.user = this.user;
      l.password = this.password;
      l.port = this.port;
      l.query = this.query;
      l.path = this.path;
      l.ref = this.ref;
      return l;
   }
   // break the url apart into the constituent components
   private void parse(String spec) {

      if (spec == null) { return; }

      int start    = 0;
      String newProtocol = null;

      spec = spec.trim();
      int limit    = spec.length();
      while ((limit > 0) && (spec.charAt(limit - 1) <= ' ')) { limit--; }
      while ((start < limit) && (spec.charAt(start) <= ' ')) { start++; }
      // An optional leading "url:" prefix is skipped, in any letter case.
      if (spec.regionMatches(true, start, "url:", 0, 4)) { start += 4; }

      // check for protocol
      int c, i;
      // A colon before the first slash ends the protocol. A colon followed by a digit is taken as
      // a host:port separator instead, so "host:8080/x" yields no protocol.
      for (i = start; i < limit && (c = spec.charAt(i)) != '/'; i++) {
         if (c == ':') {
            if (i + 1 < limit && ! Character.isDigit(spec.charAt(i+1))) { // not port number
               String s =spec.substring(start, i);
               newProtocol = s;
               start = i + 1;
            }
            break;
         }
      }

      setProtocol(newProtocol);
      // hierarchical URL
      if (start != 0) {
         start += 2; // skip over "//"
      }

      int at    = spec.indexOf('@', start);
      int slash = spec.indexOf('/', start);
      if (slash < 0) { slash = limit; } // no path: the authority runs to the end
      if (at > -1 && at < slash) { // we have authority in the file portion
         // if any, is user authorization spec for HTTP Authorization
         at = spec.lastIndexOf('@', slash);
         String userInfo = spec.substring(start, at); //access the userinfo portion of the URL
         setUserInfo(userInfo);
         start += userInfo.length() + 1; // increment start to reflect
      }

      // the ref follows the last '#'
      if (start >= 0) {
         // The ref is everything after the last '#'. limit is pulled back to the '#' so the ref is
         // excluded from host, port, path and query.
         i = spec.substring(start).lastIndexOf('#');
         if (i >= 0) {
            i += start;
            setRef(spec.substring(i + 1, limit));
            limit = i;
         }
      }


      // The host ends at the first ':' or '/'. start then points just past that separator.
      for (i = start; i < limit; i++) {
         if (((c = spec.charAt(i)) == ':') || (c == '/')) {
            String s =spec.substring(start, i);
            setHost(s);
            start = i + 1;
            break;
         }
      }

      // With no separator, the rest of the spec is taken as the host.
      if ((getHost() == null) || (getHost().length() == 0)) { // no host specified
         setHost(spec.substring(start, limit));
         start += host.length();
      }

      // a port is present unless the host was ended by a slash
      if (spec.charAt(start-1) != '/') {

         for (i = start; i < limit; i++) {
            if (((c = spec.charAt(i)) == '/') || i+1==limit) {
               String s = null;

               if (i+1==limit && c!='/') {
                  s =spec.substring(start, limit);
               } else {
                  s =spec.substring(start, i);
               }
               setPort(s);
               start = i + 1;
               break;
            }
         }
      } else {
         setPort((String)null);
      }

      // With nothing left, setPath turns "" into "/" and setQuery turns "" into null.
      if (start >= limit) {
         setPath("");
         setQuery("");
      } else {
         // The path runs up to the first '?', and the query is the rest up to limit.
         int pathEnd = spec.indexOf('?', start);
         if (pathEnd == -1 || pathEnd > limit) {
            pathEnd = limit;
         }
         if (start == -1 || pathEnd == -1) {
            System.out.println("how?");
         }
         setPath(spec.substring(start, pathEnd));
         start=pathEnd;
         if (start < limit) {
            setQuery(spec.substring(start + 1, limit));
         }
      }
   }

   /**
    * output XML. Use entity encoding for all tags except amp as
    * that has other meanings, even in URLs. Also, we are displaying
    * this interpreted string, so there is a possibility that it has
    * unicode (i.e. encoded already)
    *
    * @param usesUnicode - if the input URL contains unicode, 
    * then we need to take steps to get rid of the double encoding
    * on amp in the URL tags
    */
   public void writeXML(PrintWriter ps, boolean usesUnicode) {
      if (usesUnicode) {
         StringWriter stringWriter = new StringWriter();
         PrintWriter urlPrintWriter = new PrintWriter(stringWriter);
         writeXML(urlPrintWriter);
         String urlTags = stringWriter.toString();
         // Undoes the second escaping of already-encoded text. Example: "&#233;" escaped to
         // "&amp;#233;" is restored, and "&amp;amp;" goes back to "&amp;".
         urlTags = urlTags.replace("&amp;#", "&#");
         urlTags = urlTags.replace("&amp;amp;", "&amp;");
         ps.write(urlTags);
      } else {
         writeXML(ps);
      }
   }
   public void writeXML(PrintWriter ps) {
      XMLUtils.streamOpenTag  (ps, URL_TAG);
      XMLUtils.streamTagAndChild(ps, PROTOCOL_TAG, getProtocol());
      XMLUtils.streamTagAndChild(ps, HOST_TAG,     getHost());
      XMLUtils.streamTagAndChild(ps, PORT_TAG,     getPort());
      XMLUtils.streamTagAndChild(ps, PATH_TAG,     getPath());
      XMLUtils.streamTagAndChild(ps, QUERY_TAG,    getQuery());
      XMLUtils.streamTagAndChild(ps, REF_TAG,      getRef());
      XMLUtils.streamTagAndChild(ps, USER_TAG,     getUser());
      // The password goes through the same two tags that initialize reads with
      // findEncryptedChildGetItsText.
      XMLUtils.streamTagAndEncryptedChild(
         ps, PASS_ENC_TAG, PASS_TAG, getPassword());
      XMLUtils.streamCloseTag (ps, URL_TAG);
   }

   public static YouRL initialize(Element n) {

      String proto = XMLUtils.findChildGetItsText(n, PROTOCOL_TAG);
      String host  = XMLUtils.findChildGetItsText(n, HOST_TAG);
      String port  = XMLUtils.findChildGetItsText(n, PORT_TAG);
      String path  = XMLUtils.findChildGetItsText(n, PATH_TAG);
      String query = XMLUtils.findChildGetItsText(n, QUERY_TAG);
      String ref   = XMLUtils.findChildGetItsText(n, REF_TAG);
      String user  = XMLUtils.findChildGetItsText(n, USER_TAG);
      String pass  = XMLUtils.findEncryptedChildGetItsText(
         n, PASS_ENC_TAG, PASS_TAG);
      // set up
      return new YouRL(proto, user, pass, host, port, path, query, ref);
   }

   /**
    * @return userInfo String in the form: user or user:password.
    */
   public String getUserInfo() {
      StringBuffer sb = new StringBuffer(32);
      // A password is only included when a user is present. Empty string and null are treated
      // alike.
      if (!StrUtil.isEmpty(user)) {
         sb.append(user);
         if (!StrUtil.isEmpty(password)) {
            sb.append(':').append(password);
         }
      }
      return sb.toString();
   }

   /**
    * @param userInfo String in the form: user or user:password.
    */
   public void setUserInfo(String userInfo) {
      if (StrUtil.isEmpty(userInfo)) {
         user = null;
         password = null;
      } else {
         // The split is at the first colon, so a password may itself contain ':'. Without a colon
         // only the user changes, and any earlier password is kept.
         int colon = userInfo.indexOf(':');
         if (colon != -1) {
            user = userInfo.substring(0, colon);
            password = userInfo.substring(colon + 1);
         } else {
            user = userInfo;
         }
      }
   }

   public String getQuery() {
      return query;
   }
   public void setQuery(String query) {
      // A blank query is stored as null, so getFile and toString omit the '?'.
      if (query != null && query.trim().length() == 0) {
         this.query = null;
      } else {
         this.query = query;
      }
   }

   public String getPath() {
      return path;
   }
   public void setPath(String path) {
      // The path always starts with '/' once set. Null becomes "/" and "a/b" becomes "/a/b".
      if (path == null) {
         path = "/";
      } else if (!path.startsWith("/")) {
         path = "/" + path;
      }
      this.path = path;
   }

   public String getPort() {
      return port;
   }
   public void setPort(String port) {
      // A blank port is stored as null, so toString prints no ":".
      if (port != null && port.trim().length() == 0) {
         port = null;
      }
      this.port = port;
   }

   /**
    * -1 is the same no-port value java.net.URL returns from getPort.
    */
   public void setPort(int port) {
      if (port == -1) {
         this.port = null;
      } else {
         this.port = String.valueOf(port);
      }
   }
   public String setDefaultPort() {
      port = getDefaultPort(getProtocol());
      return port;
   }

   /**
    * Matching is case-sensitive. Protocols other than these three get null.
    */
   public static String getDefaultPort(String protocol) {
      String port = null;
      protocol = StrUtil.safeString(protocol);
      if (protocol.equals("http")) {
         port = "80";
      } else if (protocol.equals("https")) {
         port = "443";
      } else if (protocol.equals("ftp")) {
         port = "21";
      }
      return port;
   }

   public String getProtocol() {
      return protocol;
   }
   public void setProtocol(String proto) {
      protocol = proto;
   }

   public String getHost() {
      return host;
   }
   public void setHost(String host) {
      if (host == null) {
         host = "";
      }
      this.host = host;
   }

   public String getFile() {
      String file;
      if (query == null || query.length() == 0) {
         file = path;
      } else {
         file = path + '?' + query;
      }
      return file;
   }
   public void setFile(String file) {
      String path, query;
      // The split is at the first '?'. Without one, the query "" is stored as null.
      int q = file.indexOf('?');
      if (q != -1) {
         path = file.substring(0, q);
         query = file.substring(q+1, file.length());
      } else {
         path = file;
         query = "";
      }
      setPath(path);
      setQuery(query);
   }

   public String getUser() {
      return user;
   }
   public void   setUser(String u) {
      user=u;
   }

   public String getPassword() {
      return password;
   }
   public void   setPassword(String p) {
      password = p;
   }

   public String getRef() { return ref; }
   public void setRef(String ref) {
      this.ref = ref;
   }

   public ParameterList getQueryParameterList() {
      return new ParameterList(getQuery(), "{{|}}");
   }
   public void applyQueryParameterList(ParameterList pl) {
      setQuery(pl.toEncodedArgumentString());
   }


   public ParameterList getPathParameterList() {
      String path = getPath();
      // Path parameters follow the first ';'. Null is returned when there are none.
      int semisplit = path.indexOf(";");
      if (semisplit < 0) {
         return null;
      }
      String newParams = path.substring(semisplit+1);
      return new ParameterList(newParams, null, ";");
   }
   public void applyPathParameterList(ParameterList pl) {
      String newpath = getPath();
      // Existing path parameters are dropped before the new ones are appended, so applying twice
      // does not stack them.
      if (newpath.indexOf(';') != -1) {
         newpath = newpath.substring(0,newpath.indexOf(';'));
      }
      if (pl!=null) {
         pl.setDelimiter(";");
         String newparams = pl.toEncodedArgumentString();
         if (newparams != null) {
            newpath += ";" + newparams;
         }
      }
      setPath(newpath);
   }

   public boolean equals(Object obj) {
      if (obj instanceof YouRL)  {
         YouRL u2 = (YouRL)obj;

         // Protocol and host compare ignoring case. User, password, file and ref compare exactly,
         // with null equal to "".
         boolean sofar =
            StrUtil.safeString(protocol).equalsIgnoreCase(StrUtil.safeString(u2.protocol)) &&
            StrUtil.safeString(getUser()).equals(    StrUtil.safeString(u2.getUser()))  &&
            StrUtil.safeString(getPassword()).equals(    StrUtil.safeString(u2.getPassword()))  &&
            StrUtil.safeString(host).equalsIgnoreCase    (StrUtil.safeString(u2.host))      &&
            StrUtil.safeString(getFile()).equals(    StrUtil.safeString(u2.getFile()))  &&
            StrUtil.safeString(ref).equals(     StrUtil.safeString(u2.ref));
         if (!sofar) {
            return false;
         }
         String lport = (StrUtil.isEmpty(port) ? getDefaultPort(protocol) : port);
         String rport = (StrUtil.isEmpty(u2.port) ? getDefaultPort(u2.protocol) : u2.port);

         return lport == null ? rport == null : lport.equals(rport);
      }
      return false;
   }
   /**
    * Same comparison as equals, except the ref is not compared.
    */
   public boolean equalsIgnoringRef(Object obj) {
      if (!(obj instanceof YouRL)) {
         return false;
      }

      YouRL u2 = (YouRL)obj;

      boolean sofar =
         StrUtil.safeString(protocol).equalsIgnoreCase(StrUtil.safeString(u2.protocol)) &&
         StrUtil.safeString(getUser()).equals(    StrUtil.safeString(u2.getUser()))  &&
         StrUtil.safeString(getPassword()).equals(    StrUtil.safeString(u2.getPassword()))  &&
         StrUtil.safeString(host).equalsIgnoreCase    (StrUtil.safeString(u2.host))      &&
         StrUtil.safeString(getFile()).equals(    StrUtil.safeString(u2.getFile()));

      if (!sofar) {
         return false;
      }

      String lport = (StrUtil.isEmpty(port) ? getDefaultPort(protocol) : port);
      String rport = (StrUtil.isEmpty(u2.port) ? getDefaultPort(u2.protocol) : u2.port);

      return lport == null ? rport == null : lport.equals(rport);
   }

   public String toString() {

      StringBuffer sb = new StringBuffer(128);
      if ((protocol != null) && !protocol.equals("")) {
         sb.append(protocol).append("://");
      }
      // If there is no user info do not insert it in the URL
      
      if (!StrUtil.isEmpty(this.getUserInfo())) {
         sb.append(this.getUserInfo()).append('@');
      }

      // A null port prints the host alone. A port is appended after ':'.
      String hostport = (port == null ? host : host + ":" + port);
      sb.append(hostport);

      // The path and query are only printed when a protocol is set.
      if ((protocol != null) && !protocol.equals("")) {
         sb.append(getFile());
      }

      if ((ref != null) && (ref.length() > 0)) {
         sb.append("#");
         sb.append(ref);
      }

      return sb.toString();

   }

   /**
    * apply the new url by combining or replacing it with the 
    * relevant parts
    * @param urlPart portion of a URL to add
    */
   public void applyPartOrWholeURL(String urlPart) {

      // protocol-relative URL: borrow the current protocol
      if (urlPart.startsWith("//")) {
         // A protocol-relative part such as "//h/p" borrows the current protocol.
         urlPart = getProtocol()+":"+urlPart;
      }
      // A whole URL replaces every field, so nothing from the previous value survives the
      // re-parse.
      if (urlPart.indexOf("://") > -1) {
         // then assume protocol/userinfo and re-parse
         password = null;
         user = null;
         ref = null;
         query = null;
         path = null;
         protocol = null;
         port = null;
         host = null;
         parse(urlPart);
         return;
      }
      if (urlPart.startsWith("/")) {
         setFile(urlPart);
      } else {
         // if ends with dir, then OK to just append,
         // if not, we have to replace real quick
         String file = StrUtil.safeString(getFile());
         // A part not starting with '/' replaces the last path element unless the file ends with
         // '/'. Example: "/a/b.html" with "c.html" gives "/a/c.html".
         if (!file.endsWith("/")) {
            // take off just the last element
            if (file.lastIndexOf('/') != -1) {
               file = file.substring(0, file.lastIndexOf('/'));
            }
         }
         // then append the new piece
         StringBuffer wholeFile = new StringBuffer(128);
         if (!file.startsWith("/") && file.length() > 0) wholeFile.append("/");
         wholeFile.append(file);
         if (!file.endsWith("/") && !urlPart.startsWith("/")) {
            wholeFile.append("/");
         }
         wholeFile.append(urlPart);
         setFile(wholeFile.toString());
      }
   }
   public int hashCode() {
      int hash = 0;
      // The protocol and host are lowercased and an empty port is hashed as the protocol default,
      // matching how equals compares those parts.
      String protocol = getProtocol();
      if (protocol != null) {
         hash += protocol.toLowerCase().hashCode();
      }
      String host = getHost();
      if (host != null) {
         hash += host.toLowerCase().hashCode();
      }
      String file = getFile();
      if (file != null) {
         hash += file.hashCode();
      }
      if (StrUtil.isEmpty(getPort())) {
         String defaultPort = getDefaultPort(getProtocol());
         if (defaultPort != null) {
            hash += defaultPort.hashCode();
         }
      } else {
         hash += getPort().hashCode();
      }
      String ref = getRef();
      if (ref != null) {
         hash += ref.hashCode();
      }
      return hash;
   }

   private String protocol;
   private String user;
   private String password;
   private String host;
   private String port;
   private String query;
   private String path;
   private String ref;
   private static final long serialVersionUID = 6313675997896734945L;
}
