package com.mathworks.installer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

/* *****************************************************************************
 * Class: 		pathdef
 * Description:	This class handles the generation of the pathdef.m file.
 * 
 ******************************************************************************/

final class pathdef
{
   /**
    * Set once, when the class loads. generatePathdef cuts the last character off this field on
    * every call, so it expects one call per load and a destination path ending in exactly one
    * separator.
    */
   private static String MatlabRoot = util.getDestinationPath();

   /* *****************************************************************************
    * Method:		generatePathdef
    * Description:	This method generates the matlab pathdef.m file.
    * 				generatePathdef() looks at the phl files for each of the
    * 				toolboxes in matlab/toolbox/local/path and builds an
    * 				ArrayList of directory entries.  This ArrayList is written
    * 				out to matlab/toolbox/local/pathdef.m.
    * 
    ******************************************************************************/

   static boolean generatePathdef()
   {
      // Tweak MatlabRoot to remove trailing \ character
      MatlabRoot = MatlabRoot.substring(0, MatlabRoot.length() - 1);

      //--- Setup location of various directories/files. Double-back slashes are
      //    needed to ensure that Java parses the "\" in the file string literals
      //    correctly.

      String phlDir = MatlabRoot + "\\toolbox\\local\\path";
      // The template supplies everything in pathdef.m outside the entry list; see readTemplate.
      String templateFile = MatlabRoot + "\\toolbox\\local\\template\\pathdef.m";
      String pathdefFile = MatlabRoot + "\\toolbox\\local\\pathdef.m";

      ArrayList oldPath = null;
      // This is checked before anything is read or written, so a missing template leaves an
      // existing pathdef.m untouched.
      if (!new File(templateFile).isFile())
      {
         // fail when the template isn't there
         return false;
      }

      // File.list() returns null when phlDir is not a readable directory. A directory that holds
      // files but no .phl files passes this check and yields only the work entry, if there is one.
      String[] phlFileList = new File(phlDir).list();
      if (phlFileList == null || phlFileList.length == 0)
      {
         // fail if we don't have .phl files
         return false;
      }

      //--- Read in pathdef.m if it exists

      if (new File(pathdefFile).isFile())
      {
         util.debugLevelTwo("Reading in " + pathdefFile);
         // Stays null when there is no pathdef.m or its entry markers can't be found;
         // combineArrayLists accepts null.
         oldPath = readPathdef(pathdefFile);
      }

      util.debugLevelTwo("Reading in .phl files");
      ArrayList newPath = readPhlFilesToArray(phlFileList, phlDir);

      util.debugLevelTwo("Combining ArrayLists");
      // Old entries go first, so their order survives. A .phl entry is appended only when the same
      // string isn't already present.
      ArrayList thePath = combineArrayLists(oldPath, newPath);

      util.debugLevelTwo("Writing out " + pathdefFile);

      // Overwrites pathdef.m in place.
      return writePathdef(templateFile, pathdefFile, thePath);
   }

   /* *****************************************************************************
    * Method:		readPathdef
    * Description:	This method reads in the old pathdef.m and returns a list of
    * 				the entries that still exist.
    * 
    ******************************************************************************/

   private static ArrayList readPathdef(String Pathdef)
   {
      // Returns null, never a partial list, when the file can't be opened, a read fails, or end of
      // file comes before either marker.
      ArrayList TheCollection = new ArrayList(256);
      FileReader fr;
      BufferedReader brFile;

      try
      {
         fr = new FileReader(Pathdef);
      }
      catch (Throwable t)
      {
         return null;
      }

      brFile = new BufferedReader(fr);

      String cLine;
      boolean bFound = false;
      boolean bEOF = false;

      while (!bFound)
      {
         // Read lines until we see "%%% BEGIN ENTRIES %%%"
         try
         {
            cLine = brFile.readLine();
            if (cLine == null)
            {
               return null;
            }
            if (cLine.indexOf("%%% BEGIN ENTRIES %%%") != -1)
            {
               bFound = true;
            }
         }
         catch (Throwable t)
         {
            return null;
         }
      }

      while (!bEOF)
      {
         // Read lines until we see "%%% END ENTRIES %%%"
         try
         {
            cLine = brFile.readLine();
         }
         catch (Throwable t)
         {
            return null;
         }
         if (cLine == null)
         {
            return null;
         }
         String cEntry = cLine.trim();
         // Normalizes entries to the form readPhlFile produces, so combineArrayLists can match
         // equal entries as strings. Example: "matlabroot,'/toolbox/x;',..." becomes
         // "matlabroot,'\toolbox\x;', ...".
         cEntry = cEntry.replace('/', '\\');
         StringBuffer buf = new StringBuffer(cEntry);
         int nIndex = buf.lastIndexOf(",...");
         if (nIndex != -1)
         {
            buf.insert(nIndex + 1, " ");
            cEntry = buf.toString();
         }

         // The end marker closes the block and is not kept.
         if (cEntry.indexOf("%%% END ENTRIES %%%") != -1)
         {
            bEOF = true;
         }
         else
         {
            // Entries whose directory is gone are dropped. Entries in a form entryExists doesn't
            // recognize are kept as they are.
            if (entryExists(cEntry))
            {
               TheCollection.add(cEntry);
            }
            else
            {
               util.debugLevelTwo("Old path entry " + cEntry + " does not exist.  Removing.");
            }
         }
      }
      TheCollection.trimToSize();
      return TheCollection;
   }

   /* *****************************************************************************
    * Method:		readPhlFilesToArray
    * Description:	This method reads the phl files and returns a list with their entries.
    * 				The list is ordered so that matlab, then simulink, then stateflow, then
    * 				rtw entries come first in that order.  Finally,
    * 				all other entries are appended.
    * 
    ******************************************************************************/

   private static ArrayList readPhlFilesToArray(String[] phlList, String phlDir)
   {
      BufferedReader brFile;
      FileReader fr;

      ArrayList cMATLAB = new ArrayList(128);
      ArrayList cSIMULINK = new ArrayList(32);
      ArrayList cSTATEFLOW = new ArrayList(32);
      ArrayList cRTW = new ArrayList(32);
      ArrayList cOTHER = new ArrayList(128);

      // Files are sorted into buckets by case-sensitive name prefix. Within a bucket, the order is
      // that of File.list(), which is unspecified.
      for (int i = 0; i < phlList.length; i++)
      {
         if (!phlList[i].endsWith(".phl"))
         {
            continue;
         }

         try
         {
            fr = new FileReader(phlDir + "\\" + phlList[i]);
         }
         catch (Throwable t)
         {
            MessageBox.exception(t);
            // A .phl file that can't be opened stops the loop, so later files in the list are not
            // read.
            break;
         }

         brFile = new BufferedReader(fr);

         if (phlList[i].startsWith("matlab"))
         {
            readPhlFile(brFile, cMATLAB);
         }
         else if (phlList[i].startsWith("simulink"))
         {
            readPhlFile(brFile, cSIMULINK);
         }
         else if (phlList[i].startsWith("stateflow"))
         {
            readPhlFile(brFile, cSTATEFLOW);
         }
         else if (phlList[i].startsWith("rtw"))
         {
            readPhlFile(brFile, cRTW);
         }
         else
         {
            readPhlFile(brFile, cOTHER);
         }

         try
         {
            brFile.close();
         }
         catch (Throwable t)
         {
            MessageBox.exception(t);
         }
      }

      //--- If using a work directory, then add this to $OTHER
      //    This is the matlabroot,'\work;' statement.
      File work = new File(MatlabRoot + "\\work");
      if (work.isDirectory())
      {
         // Written to the file as matlabroot,'\work;', ... in the same form as readPhlFile
         // entries.
         cOTHER.add("matlabroot,'\\work;', ...");
      }

      // combine all entries together into $MATLAB var
      int nSize = cMATLAB.size() + cSIMULINK.size() + cSTATEFLOW.size() + cRTW.size() + cOTHER.size();

      cMATLAB.ensureCapacity(nSize);

      // The bucket order here fixes the order of new entries in pathdef.m.
      cMATLAB.addAll(cSIMULINK);
      cMATLAB.addAll(cSTATEFLOW);
      cMATLAB.addAll(cRTW);
      cMATLAB.addAll(cOTHER);

      return cMATLAB;
   }

   /* *****************************************************************************
    * Method:		readPhlFile
    * Description:	This method reads a phl file and appends a prefix and suffix to the
    *              entry as well as insuring that all separators are '\'s.
    * 
    ******************************************************************************/

   private static void readPhlFile(BufferedReader brFile, ArrayList TheArray)
   {
      String cLine = null;

      try
      {
         cLine = brFile.readLine();
      }
      catch (Throwable t)
      {
         MessageBox.exception(t);
         return;
      }

      String cEntry;
      while (cLine != null)
      {
         cEntry = cLine.trim();
         cEntry = cEntry.replace('/', '\\');
         // A blank line would name MatlabRoot itself, which is a directory, so the empty check is
         // what drops blank lines. Example: "toolbox/x" becomes "matlabroot,'\toolbox\x;', ...".
         if ( (new File(MatlabRoot + "\\" + cEntry)).isDirectory() && (!cEntry.equals("")))
         {
            cEntry = "matlabroot,'\\" + cEntry + ";', ...";
            TheArray.add(cEntry);
         }
         try
         {
            cLine = brFile.readLine();
         }
         catch (Throwable t)
         {
            MessageBox.exception(t);
            break;
         }
      }
   }

   /* *****************************************************************************
    * Method:		combineArrayLists
    * Description:	This method merges the ArrayList returned by readPathdef and the
    * 				ArrayList returned by readPhlFilesToArray.
    * 
    ******************************************************************************/

   private static ArrayList combineArrayLists(ArrayList ArrayOne, ArrayList ArrayTwo)
   {
      ArrayList TheArray = new ArrayList();
      int a = 0;
      int b = 0;
      if (ArrayOne != null)
      {
         a += ArrayOne.size();
      }
      if (ArrayTwo != null)
      {
         b += ArrayTwo.size();
      }

      TheArray.ensureCapacity(a + b);

      if (ArrayOne != null)
      {
         Iterator i = ArrayOne.iterator();
         while (i.hasNext())
         {
            try
            {
               Object o = i.next();
               // Uses an exact, case-sensitive match with a linear scan. Duplicates inside either
               // list are dropped too, keeping the first occurrence.
               if (!TheArray.contains(o))
               {
                  TheArray.add(o);
               }
            }
            catch (Throwable t)
            {
               MessageBox.exception(t);
            }
         }
      }

      if (ArrayTwo != null)
      {
         Iterator i = ArrayTwo.iterator();
         while (i.hasNext())
         {
            try
            {
               Object o = i.next();
               if (!TheArray.contains(o))
               {
                  TheArray.add(o);
               }
            }
            catch (Throwable t)
            {
               MessageBox.exception(t);
            }
         }
      }

      TheArray.trimToSize();

      return TheArray;
   }

   private static boolean writePathdef(String Template, String Pathdef, ArrayList Array)
   {
      StringBuffer header = new StringBuffer();
      StringBuffer footer = new StringBuffer();

      // Template read errors are only reported. The header or footer may then be short or empty,
      // and the file is still written.
      readTemplate(Template, header, footer);

      // FileWriter truncates the existing file, so the file must be writeable first.
      util.setFileWriteable(new File(Pathdef), true);

      BufferedWriter SaveFile = null;

      try
      {
         // From here on pathdef.m is truncated. A later write failure leaves it partly written and
         // returns false.
         SaveFile = new BufferedWriter(new FileWriter(Pathdef));
      }
      catch (Throwable t)
      {
         MessageBox.exception(t);
         return false;
      }

      try
      {
         SaveFile.write(header.toString(), 0, header.length());
      }
      catch (Exception e)
      {
         try
         {
            SaveFile.close();
            MessageBox.exception(e);
         }
         catch (Exception ee)
         {
            MessageBox.exception(ee);
         }

         return false;
      } // catch

      // each entry

      try
      {
         for (int i = 0; i < Array.size(); i++)
         {
            // Lines end with "\n" on every platform. Entries from .phl files already carry their
            // own trailing ", ..." continuation.
            SaveFile.write(Array.get(i).toString() + "\n");
         }
      }
      catch (Exception e)
      {
         try
         {
            SaveFile.close();
            MessageBox.exception(e);
         }
         catch (Exception ee)
         {
            MessageBox.exception(ee);
         }

         return false;
      } // catch

      try
      {
         SaveFile.write(footer.toString(), 0, footer.length());
      }
      catch (Exception e)
      {
         try
         {
            SaveFile.close();
            MessageBox.exception(e);
         }
         catch (Exception ee)
         {
            MessageBox.exception(ee);
         }

         return false;
      }
      
      try {
         SaveFile.flush();
         SaveFile.close();
         return true;
      }
      catch (Exception e) {
         MessageBox.exception(e);
         return false;
      }

   } // writePathdef

   // reads the template file and writes the contents to header and footer Buffers;
   // the marker line between them is skipped

   private static void readTemplate(String Template, StringBuffer header, StringBuffer footer)
   {
      FileReader fr = null;

      try
      {
         fr = new FileReader(Template);
      }
      catch (Exception e)
      {
         MessageBox.exception(e);
         return;
      }

      BufferedReader TemplateFile = new BufferedReader(fr);

      String cLine = null;

      try
      {
         cLine = TemplateFile.readLine();
      }
      catch (Exception e)
      {
         MessageBox.exception(e);
         return;
      }

      while (cLine != null)
      {
         // The marker line ends the header and is itself skipped by the next read. If the marker
         // never appears, the whole template becomes header and the footer stays empty.
         if (cLine.indexOf("PLEASE FILL IN ONE DIRECTORY") != -1)
         {
            break;
         }

         header.append(cLine + "\n");

         try
         {
            cLine = TemplateFile.readLine();
         }
         catch (Exception e)
         {
            MessageBox.exception(e);
            break;
         }
      } // while

      try
      {
         cLine = TemplateFile.readLine();
      }
      catch (Exception e)
      {
         cLine = null;
         MessageBox.exception(e);
      }

      while (cLine != null)
      {
         footer.append(cLine + "\n");
         try
         {
            cLine = TemplateFile.readLine();
         }
         catch (Exception e)
         {
            MessageBox.exception(e);
            break;
         }
      }
      try {
         TemplateFile.close();
      } catch (Exception e) {
         MessageBox.exception(e);
      } 
   } // readTemplate

   // return false only if the entry names a directory that doesn't exist

   private static boolean entryExists(String pathEntry)
   {
      String path;

      // Example: "matlabroot,'\toolbox\x;', ..." gives "toolbox\x". s+3 skips the comma, quote and
      // backslash, and the result is appended to the destination path.
      if (pathEntry.startsWith("matlabroot,"))
      {
         int s = pathEntry.indexOf(",'");
         // Both branches assume ";'," follows the path. Without it, indexOf gives -1 and substring
         // throws StringIndexOutOfBoundsException, which readPathdef does not catch.
         path = pathEntry.substring(s + 3, pathEntry.indexOf(";',", s));
         path = util.getDestinationPath() + path;
      }
      else if (pathEntry.startsWith(":\\", 2) || pathEntry.startsWith("'\\\\"))
      {
         path = pathEntry.substring(1, pathEntry.indexOf(";',", 1));
      }
      else
      {
         // Any other form counts as existing.
         path = null;
      }

      boolean bExists = true;

      if (path != null)
      {
         // Quoted entries double each single quote; undoing that gives the real directory name.
         path = path.replaceAll("''", "'");
         bExists = (new File(path).isDirectory());
      }

      return bExists;

   } // entryExists


} // Class pathdef
