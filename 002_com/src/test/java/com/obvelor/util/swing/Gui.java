package com.obvelor.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;

/** Drives windows from tests: runs blocking calls on their own thread, finds windows and components, clicks on the EDT. */
public final class Gui {
    private Gui() {
    }

    /** Runs on the event thread and waits. */
    public static <T> T edt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    public static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Starts a call that blocks (a modal dialog, a main) on its own daemon thread. */
    public static <T> FutureTask<T> start(Callable<T> c) {
        FutureTask<T> task = new FutureTask<>(c);
        Thread t = new Thread(task, "gui-test-call");
        t.setDaemon(true);
        t.start();
        return task;
    }

    public static <T> T result(FutureTask<T> task) throws Exception {
        return task.get(20, TimeUnit.SECONDS);
    }

    /** The first showing window that matches, waiting up to 20 s. */
    public static <W extends Window> W window(Class<W> type, Predicate<W> p) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            W found = edt(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
                    .map(type::cast).filter(p).findFirst().orElse(null));
            if (found != null) {
                run(() -> { }); // let it finish showing
                return found;
            }
        }
        throw new AssertionError("no such window showing");
    }

    /** The first component of the type under root that matches, depth first. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, p);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** A showing component of the type in any window (popups included), on the event thread. */
    public static <T extends Component> T showing(Class<T> type) throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                T t = w.isShowing() ? find(w, type, Component::isShowing) : null;
                if (t != null)
                    return t;
            }
            return null;
        });
    }

    public static <T extends AbstractButton> T button(Container root, String text) {
        @SuppressWarnings("unchecked")
        T b = (T) find(root, AbstractButton.class, x -> text.equals(x.getText()));
        if (b == null)
            throw new AssertionError("no button " + text);
        return b;
    }

    /** Clicks on the event thread; returns once the click is handled or has opened a modal dialog. */
    public static void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeLater(b::doClick);
        run(() -> { });
    }

    /** The texts of all labels and text components under root, one a line. */
    public static String texts(Container root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(Container root, StringBuilder sb) {
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel)
                sb.append(((JLabel) c).getText()).append('\n');
            else if (c instanceof JTextComponent)
                sb.append(((JTextComponent) c).getText()).append('\n');
            if (c instanceof Container)
                collect((Container) c, sb);
        }
    }

    /** The labels of a tree from n down, children in brackets: "root(a, b(c))". */
    public static String labels(TreeNode n) {
        StringBuilder sb = new StringBuilder().append(n.toString());
        if (n.getChildCount() > 0) {
            sb.append('(');
            for (int i = 0; i < n.getChildCount(); i++)
                sb.append(i > 0 ? ", " : "").append(labels(n.getChildAt(i)));
            sb.append(')');
        }
        return sb.toString();
    }

    public static void disposeAll() throws Exception {
        run(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    /** Thrown in place of System.exit while {@link #trapExit} runs. */
    public static final class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /** Until closed, System.exit throws ExitTrapped instead, so a program's main can run in the test JVM. */
    @SuppressWarnings("removal")
    public static AutoCloseable trapExit() {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        return () -> System.setSecurityManager(old);
    }
}
