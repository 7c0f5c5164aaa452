/*
 * Tests three class loaders against a Hello class that is compiled at run time. Before each test
 * the source is compiled into a folder and the class file is copied into a jar, so the same class
 * is available from a directory and from a jar. The tests load it through each loader and check
 * caching, open jar handles and modification tracking after timestamps change. They also check
 * failure for missing classes, for switched-off or absent class path entries, and after entries
 * are removed.
 */
package com.velvevan.exutil;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.jar.*;
import javax.tools.ToolProvider;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Directory, jar and class path loaders, and isModified after a class file changes. */
public class ClassLoaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File dir, jar;

    @Before public void compileAndJar() throws Exception {
        dir = tmp.newFolder("dir");
        File src = new File(tmp.getRoot(), "Hello.java");
        Files.write(src.toPath(), "public class Hello { public String toString() { return \"hello\"; } }".getBytes());
        // The system compiler's run returns 0 on success; getSystemJavaCompiler is null where no
        // compiler is available.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), src.getPath()));
        jar = new File(tmp.getRoot(), "h.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The entry has no folder prefix because Hello is in the default package.
            out.putNextEntry(new JarEntry("Hello.class"));
            out.write(Files.readAllBytes(new File(dir, "Hello.class").toPath()));
        }
    }

    static void touch(File f) {
        // Moves the timestamp ten seconds ahead so it differs from the time recorded at load;
        // setLastModified returns false on failure.
        assertTrue(f.setLastModified(System.currentTimeMillis() + 10000));
    }

    /** The open file handles of this process on f (Linux). */
    static int openHandles(File f) throws IOException {
        int n = 0;
        // Each entry under /proc/self/fd links to an open file; canonicalising resolves the link,
        // so each match is one handle on f.
        for (File fd : new File("/proc/self/fd").listFiles()) if (fd.getCanonicalFile().equals(f.getCanonicalFile())) n++;
        return n;
    }

    @Test public void loadsFromDirectoryJarAndClassPath() throws Exception {
        DirectoryClassLoader d = new DirectoryClassLoader(dir.getPath());
        Class c = d.loadClass("Hello", true);
        assertEquals("hello", c.newInstance().toString());
        // The second lookup returns the cached Class rather than defining it again.
        assertSame(c, d.loadClass("Hello", false));
        JarClassLoader j = new JarClassLoader(jar);
        assertEquals("hello", j.loadClass("Hello", true).newInstance().toString());
        // Once loading is done, the jar loader holds no open handle on the jar.
        assertEquals(0, openHandles(jar));
        // The jar comes first in this class path, which is why touching the jar later marks Hello
        // as modified for e.
        ExtendedClassLoader e = new ExtendedClassLoader(jar.getPath() + File.pathSeparator + dir.getPath());
        c = e.loadClass("Hello", true);
        // The class is defined by e itself, not by its parent.
        assertSame(e, c.getClassLoader());
        assertFalse(e.isModified("Hello"));
        touch(jar);
        assertTrue(e.isModified("Hello"));
        assertTrue(j.isModified("Hello"));
        // d read Hello from the directory, so touching the jar leaves it unmodified until the
        // class file itself is touched.
        assertFalse(d.isModified("Hello"));
        touch(new File(dir, "Hello.class"));
        assertTrue(d.isModified("Hello"));
        // System classes resolve to the same String class the test already uses.
        assertSame(String.class, e.loadClass("java.lang.String", false));
    }

    @Test public void missingClassesAndSwitchedOffEntries() throws Exception {
        try {
            new DirectoryClassLoader(dir).loadClass("Nope", false);
            fail();
        } catch (ClassNotFoundException expected) {
        }
        try {
            new JarClassLoader(jar).loadClass("Nope", true);
            fail();
        } catch (ClassNotFoundException expected) {
        }
        // The ";false" suffix switches the jar entry off, and the missing directory supplies
        // nothing, so Hello cannot be found.
        ExtendedClassLoader e = new ExtendedClassLoader(jar.getPath() + ";false" + File.pathSeparator + "/no/such/dir");
        try {
            e.loadClass("Hello", false);
            fail();
        } catch (ClassNotFoundException expected) {
        }
        e.addClasspath(dir.getPath());
        assertEquals("hello", e.loadClass("Hello", true).newInstance().toString());
        // Once the directory entry is removed and clear is called, the lookup fails again.
        e.removeClasspath(dir.getPath());
        e.clear();
        try {
            e.loadClass("Hello", false);
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }
}
