/*
 * Modal dialog that asks for a tools.jar file and copies it where the running code can use it. The
 * static check() opens it only when the session ignore flag is off and CompilerFE.setup() returns
 * false. The constructor builds the message, the ToolsJarPanel path field and the buttons. A Find
 * button, shown everywhere except OS X, searches the file system and writes any hit into the
 * panel, and OK copies that file before closing. The found field carries the search result from
 * findToolsJar to the button handler, and the title string is shared with ToolsJarPanel for its
 * error messages.
 */
package com.obvelor.util.swing.panels;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.CompilerFE;
import com.obvelor.util.Dependencies;
import com.obvelor.util.HotDeployClassLoader;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.Utilities;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.OkCancelPanel;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.UserMessage;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ToolsJarDialog
    extends JDialog
{
    /**
     * Package-visible so ToolsJarPanel can title its error messages the same way.
     */
    static final String              title   = ModuleITKOUtils.resources.get("toolsjar.title");
    public static final String       HTML    = "<HTML>";

    private ToolsJarPanel            tjp     = new ToolsJarPanel();
    private String                   needMsg;
    private String                   copyToPath;
    private boolean                  toolsJarFound;
    private boolean                  enableIgnore;
    /**
     * Last result of findToolsJar; each Find click overwrites it, and null means nothing matched.
     */
    private transient File           found;

    // static stuff
    public static boolean isIgnoreToolsJarOn()
    {
        // The flag lives in session state, so it holds for every dialog and check() call in the
        // same session; an absent entry reads as false.
        Boolean b = (Boolean) Dependencies.getSessionStateObj().getObjectFromState("com.obvelor.util.ignoretoolsjar");
        return b != null && b.booleanValue();
    }

    public static void setIgnoreToolsJarOn()
    {
        // Set by the Ignore button; after this, check() returns at once.
        Dependencies.getSessionStateObj().putObjectInState("com.obvelor.util.ignoretoolsjar", Boolean.TRUE);
    }

    public ToolsJarDialog(Frame frame, String needMsg, String copyToPath, boolean enableIgnore)
    {
        super(frame, title, true);
        this.needMsg = needMsg;
        this.copyToPath = copyToPath;
        this.enableIgnore = enableIgnore;
        // Stored before getFullMsg runs, because the label text chooses between the worked and
        // failed wording from this result.
        toolsJarFound = CompilerFE.setup();
        try
        {
            JPanel p = new JPanel(new BorderLayout(10, 10));
            setContentPane(p);
            p.setBorder(Borders.createOuterBox());
            p.add(new JLabel(getFullMsg()), BorderLayout.NORTH);
            p.add(tjp, BorderLayout.CENTER);
            OkCancelPanel okc = new OkCancelPanel();
            okc.getOk().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // A false result leaves the dialog open so the user can correct the path;
                    // copyToolsJar has already shown the reason.
                    if (!copyToolsJar())
                    {
                        return;
                    }

                    done();
                }
            });
            // Cancel is relabelled as a skip button and only closes the dialog, copying nothing.
            okc.getCancel().setText(ModuleITKOUtils.resources.get("toolsjar.skip.b"));
            okc.getCancel().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    done();
                }
            });
            if (!Utilities.isOSX())
            {
                JButton find = new JButton(ModuleITKOUtils.resources.get("toolsjar.find.b"));
                find.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        try
                        {
                            // The search is a full depth-first walk of the file system, so it runs
                            // under a processing dialog; any Throwable from it is swallowed and
                            // the outcome is read from the found field afterwards.
                            ProcessingDialog pdlg = ProcessingDialog.makeProcessingDialog(tjp, title, ModuleITKOUtils.resources.get("toolsjar.find.looking"), true);
                            pdlg.doTask(new ProcessingCallback()
                            {
                                public void doCallback(Object finishObj) throws Throwable
                                {
                                    findToolsJar();
                                }
                            }, null);
                        }
                        catch (Throwable tw)
                        {
                        }

                        if (found == null)
                        {
                            new UserMessage(tjp, UserMessage.ERROR_MSG, title, ModuleITKOUtils.resources.get("toolsjar.notfound"), null).show();
                        }
                        else
                        {
                            tjp.setFilePath(found.getPath());
                        }
                    }
                });
                okc.add(find);
            }
            // The Ignore button appears only when the caller allows it; check() always passes true
            // and main passes false.
            if (enableIgnore)
            {
                JButton ignore = new JButton(ModuleITKOUtils.resources.get("toolsjar.ignore.b"));
                ignore.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        ToolsJarDialog.setIgnoreToolsJarOn();
                        done();
                    }
                });
                okc.add(ignore);
            }
            p.add(okc, BorderLayout.SOUTH);
            // Enter triggers OK (copy and close) and Escape triggers the skip button.
            ITKODialog.assignEnterEscButtons(p, okc.getOk(), okc.getCancel());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds HTML for the top JLabel in a fixed order: check result, the caller's needMsg, the
     * skip hint only when setup failed, the ignore hint only when enabled, and the OK hint last.
     */
    private String getFullMsg()
    {
        StringBuffer msg = new StringBuffer(100);
        msg.append(HTML);
        if (toolsJarFound)
        {
            msg.append("<P>").append(ModuleITKOUtils.resources.get("toolsjar.checkWorked")).append("</P>");
        }
        else
        {
            msg.append("<P>").append(ModuleITKOUtils.resources.get("toolsjar.checkFailed")).append("</P>");
        }
        msg.append("<P>").append(needMsg).append("</P>");
        if (!toolsJarFound)
            msg.append(ModuleITKOUtils.resources.get("toolsjar.needitmsg.skip")).append("<BR>");
        if (enableIgnore)
            msg.append(ModuleITKOUtils.resources.get("toolsjar.needitmsg.ignore")).append("<BR>");
        msg.append(ModuleITKOUtils.resources.get("toolsjar.needitmsg.ok")).append("</HTML>");
        return msg.toString();
    }

    private void findToolsJar()
    {
        String rev = Utilities.getJVMRevision();
        // Keeps at most the first four characters of the revision, so a revision such as 2_13-b06
        // becomes 2_13, giving j2sdk1.4.2_13 for major 1 and minor 4.
        rev = rev.substring(0, Math.min(rev.length(), 4));
        String pathPart = "j2sdk" + Utilities.getJVMMajorRelease() + "." + Utilities.getJVMMinorRelease() + "." + rev + "";
        // "j2sdk1.4.2_02"
        String javaHome = System.getProperty("java.home");
        File root = new File(javaHome);
        // Climbs from java.home to the file system root, so the search covers the whole tree that
        // contains the running JVM.
        while (root.getParentFile() != null)
            root = root.getParentFile();
        found = findInPath(root, pathPart);
    }

    @NonNls
    private static final String[] unames = new String[] {"boot", "dev", "etc", "lost+found", "mnt", "proc", "tmp"};
    @NonNls
    private static final String[] wnames = new String[] {"WINNT", "Windows", "TEMP", "System", "System32"};

    /**
     * Returns the first tools.jar met in listFiles order, or null; a directory that cannot be
     * listed yields null, which ends that branch.
     */
    private File findInPath(File dir, String matchPath)
    {
        File[] dirs = dir.listFiles();
        if (dirs == null)
            return null;
        for (int i = 0; i < dirs.length; i++)
        {
            File sdir = dirs[i];
            // Skips hidden entries, plain files, and top-level-style system folders named in
            // unames on Unix or OS X and in wnames on Windows.
            if (sdir.isHidden() || ((Utilities.isUnix() || Utilities.isOSX()) && StrUtil.isStringInStrings(sdir.getName(), unames, true)) || (Utilities.isWindows() && StrUtil.isStringInStrings(sdir.getName(), wnames, false)) || !sdir.isDirectory())
            {
                continue;
            }
            // A name match that lacks lib/tools.jar is not final; the loop still descends into it
            // below.
            if (sdir.getName().startsWith(matchPath))
            {
                File found = checkDirForToolsJar(sdir);
                if (found != null)
                    return found;
            }
            File found = findInPath(sdir, matchPath);
            if (found != null)
                return found;
        }
        return null;
    }

    // "j2sdk1.4.2_02"
    private File checkDirForToolsJar(File jdkHome)
    {
        // The child path is resolved under jdkHome, so this tests jdkHome/lib/tools.jar.
        File f = new File(jdkHome, "/lib/tools.jar");
        if (f.exists())
            return f;
        return null;
    }

    void done()
    {
        dispose();
    }

    /**
     * Returns true only when the copy succeeded, which is what lets OK close the dialog; every
     * failure shows a message and returns false.
     */
    private boolean copyToolsJar()
    {
        try
        {
            if (StrUtil.isEmpty(tjp.getFilePath()))
            {
                new UserMessage(this, UserMessage.ERROR_MSG, ModuleITKOUtils.resources.get("toolsjar.title"), ModuleITKOUtils.resources.get("toolsjar.needtoolsjar"), null).show();
                return false;
            }

            File f = new File(tjp.getFilePath());
            if (!f.canRead())
            {
                // Thrown so the catch below shows it with the general error prefix and returns
                // false.
                throw new Exception(ModuleITKOUtils.resources.get("toolsjar.readfileprob.exmsg"));
            }

            ClassLoader cl = Dependencies.getClassLoader();
            // With a HotDeployClassLoader, the file stream is handed to it under the name
            // toolsCopy.jar and copyToPath is not used; otherwise the file is copied into
            // copyToPath under that same name.
            if (cl instanceof HotDeployClassLoader)
            {
                HotDeployClassLoader hd = (HotDeployClassLoader) cl;
                hd.putInHotDeployPath("toolsCopy.jar", StreamHelp.fileOpener(tjp.getFilePath()));
            }
            else
            {
                String out = copyToPath + File.separator + "toolsCopy.jar";
                StreamHelp.copy(tjp.getFilePath(), out);
            }
            return true;
        }
        catch (Exception ex)
        {
            new UserMessage(this, UserMessage.ERROR_MSG, title, ModuleITKOUtils.resources.get("toolsjar.generalprob.errorex") + " " + ex.getMessage(), ex).show();
        }
        return false;
    }

    public static void doDialog(Frame frame, String needMsg, String copyToPath, boolean allowIgnore)
    {
        ToolsJarDialog td = new ToolsJarDialog(frame, needMsg, copyToPath, allowIgnore);
        SwingMisc.showDialogBox(td, true);
    }

    /**
     * Check tools.jar and put it in the hot deploy path.
     * @param frame to center on
     * @param needMsg for the dialog
     * @param copyToPath where to copy the tools jar if it is not in the current classpath
     */
    public static void check(Frame frame, String needMsg, String copyToPath)
    {
        if (isIgnoreToolsJarOn())
            return;
        // The dialog opens only when setup fails, and it always offers Ignore.
        if (!CompilerFE.setup())
            doDialog(frame, needMsg, copyToPath, true);
    }

    @NonNls
    public static void main(String[] args)
    {
        // The single argument is used as copyToPath.
        if (args.length != 1)
        {
            System.out.println("Usage: <pathToTools>");
            System.exit(1);
        }

        // A tiny centred frame acts as the dialog's owner.
        JFrame f = new JFrame();
        f.setSize(10, 10);
        SwingMisc.centerWindow(f);

        doDialog(f, "Gotta have tools.jar!", args[0], false);

        System.exit(0);
    }
}
