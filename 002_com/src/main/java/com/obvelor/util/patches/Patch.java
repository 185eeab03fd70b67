/*
 * Writes patch metadata (an iteration, a version, and issue ids with descriptions) into jar
 * manifest attributes, and reads it back from a jar file or a Manifest object. createManifest
 * joins the ids with ", " and the descriptions with "{{}}". init splits both lists again and pairs
 * them by position into an ordered map. A Status tells whether the jar could be opened and read,
 * and the caught Throwable is kept when it could not.
 */
package com.obvelor.util.patches;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class Patch {
   public static enum Status {
      GOOD,
      NO_SUCH_FILE,
      IO_ERROR
   }
   private static final Attributes.Name ITERATION_ATTRIBUTE = new Attributes.Name("LISA-Patch-Iteration");
    private static final Attributes.Name VERSION_ATTRIBUTE = new Attributes.Name("LISA-Version");
    private static final Attributes.Name ISSUES_ATTRIBUTE = new Attributes.Name("LISA-Patch-Issues");
    private static final Attributes.Name DESCRIPTIONS_ATTRIBUTE = new Attributes.Name("LISA-Patch-Descs");

   /**
    * The map's iteration order fixes the order of both joined lists, which keeps ids and
    * descriptions paired by position. For {"A-1":"fix","B-2":""} the result is "A-1, B-2" and
    * "fix{{}}". init's split with limit -1 keeps that trailing empty description.
    */
   public static Manifest createManifest(String mainClass, int iteration, String version, Map<String, String> issues) {
      Manifest mf = new Manifest();
      Attributes attr = mf.getMainAttributes();
      StringBuilder _issues = new StringBuilder();
      StringBuilder _descs = new StringBuilder();
      Iterator<Map.Entry<String, String>> iter = issues.entrySet().iterator();
      

      while(iter.hasNext()) {
         Map.Entry<String, String> entry = iter.next();
         if (_issues.length() > 0) {
            _issues.append(", ");
         }

         _issues.append(entry.getKey());
         if (_descs.length() > 0) {
            _descs.append("{{}}");
         }

         _descs.append(entry.getValue());
      }

      attr.put(Attributes.Name.MANIFEST_VERSION, "1.0");
      // Main-Class is written only when a main class is given.
      if (mainClass != null) {
         attr.put(Attributes.Name.MAIN_CLASS, mainClass);
      }

      attr.put(ITERATION_ATTRIBUTE, Integer.toString(iteration));
      attr.put(VERSION_ATTRIBUTE, version);
      attr.put(ISSUES_ATTRIBUTE, _issues.toString());
      attr.put(DESCRIPTIONS_ATTRIBUTE, _descs.toString());
      return mf;
   }
   private String name;
   private Patch.Status status;
   private int iteration;
   private String version;
   private Map<String, String> issues;
   private Throwable th;

   /**
    * Opens the named jar without signature verification and reads its manifest. A path that is not
    * a regular file gives NO_SUCH_FILE, with the other fields left at their defaults.
    */
   public Patch(String fileName) {
      File file = new File(fileName);
      if (file.isFile()) {
         JarFile jf = null;

         try {
            jf = new JarFile(file, false, 1);
            this.init(file.getName(), jf.getManifest());
         } catch (Throwable t) {
            // Any failure while opening the jar, reading its manifest or parsing it in init lands
            // here. The status then ends as IO_ERROR, even if init had already filled some fields.
            this.th = t;
            this.status = Patch.Status.IO_ERROR;
         } finally {
            // The jar is closed whether or not reading succeeded, and a failing close does not
            // change the status.
            if (jf != null) {
               try {
                  jf.close();
               } catch (Throwable ignore) {
               }
            }

         }

      } else {
         this.status = Patch.Status.NO_SUCH_FILE;
      }
   }

   public Patch(Manifest mf) {
      this.init("unknown", mf);
   }

   /**
    * Resets the parsed fields first. A null manifest, or one without main attributes, still yields
    * GOOD with iteration 0, a null version and an empty issue map.
    */
   private void init(String name, Manifest mf) {
      this.name = name;
      this.iteration = 0;
      this.version = null;
      this.issues = new LinkedHashMap();
      Attributes a = mf == null ? null : mf.getMainAttributes();
      if (a != null) {
         String _iteration = (String)a.get(ITERATION_ATTRIBUTE);
         String _issues = (String)a.get(ISSUES_ATTRIBUTE);
         String _descs = (String)a.get(DESCRIPTIONS_ATTRIBUTE);

         // A missing or non-numeric iteration makes parseInt throw, which leaves the iteration at
         // 0.
         try {
            this.iteration = Integer.parseInt(_iteration);
         } catch (Throwable ignore) {
         }

         this.version = (String)a.get(VERSION_ATTRIBUTE);
         if (_issues != null && _descs != null) {
            // The tokenizer treats comma and space each as a delimiter and skips empty tokens, so
            // "A-1, B-2" yields A-1 and B-2.
            StringTokenizer stk = new StringTokenizer(_issues, ", ");
            String[] descs = _descs.split("\\{\\{}}", -1);

            for(int i = 0; stk.hasMoreTokens(); ++i) {
               String issueId = stk.nextToken();
               // The i-th id gets the i-th description, with newline characters replaced by the
               // platform line separator. A repeated id keeps its first position but takes the
               // later description.
               this.issues.put(issueId, descs[i].replaceAll("\\n", System.getProperty("line.separator")));
            }
         }
      }

      this.status = Patch.Status.GOOD;
   }

   public String getName() {
      return this.name;
   }

   public Patch.Status getStatus() {
      return this.status;
   }

   public int getIteration() {
      return this.iteration;
   }

   public String getVersion() {
      return this.version;
   }

   /**
    * Returns the field itself rather than a copy.
    */
   public Map<String, String> getIssues() {
      return this.issues;
   }

   public Throwable getException() {
      return this.th;
   }
}
