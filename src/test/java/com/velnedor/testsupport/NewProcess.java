package com.velnedor.testsupport;

import android.content.Context;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A new process of a fresh install, as each test starts the app: Robolectric clears the stored data
 * and makes a new Application for each test, but the app's classes stay loaded with their static
 * state (singletons, flags, static copies of singletons). Each static field of the app's loaded
 * classes is set again as its class's static initializer sets it, where that is a constant, a new
 * object ("new X()") or a singleton ("X.getInstance()", taken after all others); other initializers
 * (a date format) are left, and so is the Application the new process has set.
 */
final class NewProcess {

    private NewProcess() {
    }

    static void start() throws Exception {
        Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        Path root = Paths.get("target/classes");
        List<Object[]> singletons = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("com/velnedor"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString();
                Class<?> c = !name.endsWith(".class") ? null
                        : (Class<?>) findLoaded.invoke(NewProcess.class.getClassLoader(), name.substring(0, name.length() - 6).replace('/', '.'));
                if (c != null) {
                    reinitialize(c, singletons);
                }
            }
        }
        for (Object[] s : singletons) {
            ((Field) s[0]).set(null, ((Method) s[1]).invoke(null));
        }
    }

    private static void reinitialize(Class<?> c, List<Object[]> singletons) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = c.getResourceAsStream("/" + c.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, 0);
        }
        Map<String, AbstractInsnNode> initial = new HashMap<>();
        for (MethodNode m : node.methods) {
            for (AbstractInsnNode i : m.name.equals("<clinit>") ? m.instructions : new InsnList()) {
                if (i.getOpcode() == Opcodes.PUTSTATIC && ((FieldInsnNode) i).owner.equals(node.name)) {
                    initial.put(((FieldInsnNode) i).name, i.getPrevious());
                }
            }
        }
        for (Field f : c.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            if (f.get(null) instanceof Context) {
                continue;
            }
            AbstractInsnNode value = initial.get(f.getName());
            int op = value == null ? -1 : value.getOpcode();
            if (value == null) {
                f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
            } else if (op == Opcodes.ACONST_NULL) {
                f.set(null, null);
            } else if (op >= Opcodes.ICONST_M1 && op <= Opcodes.ICONST_5) {
                f.set(null, primitive(f.getType(), op - Opcodes.ICONST_0));
            } else if (value instanceof IntInsnNode) {
                f.set(null, primitive(f.getType(), ((IntInsnNode) value).operand));
            } else if (value instanceof LdcInsnNode && !(((LdcInsnNode) value).cst instanceof Type)) {
                Object cst = ((LdcInsnNode) value).cst;
                f.set(null, cst instanceof Integer ? primitive(f.getType(), (Integer) cst) : cst);
            } else if (value instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) value;
                Class<?> owner = Class.forName(call.owner.replace('/', '.'), false, c.getClassLoader());
                if (call.name.equals("<init>") && call.desc.equals("()V")) {
                    Constructor<?> make = owner.getDeclaredConstructor();
                    make.setAccessible(true);
                    f.set(null, make.newInstance());
                } else if (op == Opcodes.INVOKESTATIC && call.name.equals("getInstance") && call.desc.startsWith("()")) {
                    singletons.add(new Object[]{f, owner.getMethod("getInstance")});
                }
            }
        }
    }

    private static Object primitive(Class<?> type, int v) {
        if (type == boolean.class) {
            return v != 0;
        } else if (type == long.class) {
            return (long) v;
        } else if (type == char.class) {
            return (char) v;
        } else if (type == byte.class) {
            return (byte) v;
        } else if (type == short.class) {
            return (short) v;
        } else if (type == float.class) {
            return (float) v;
        } else if (type == double.class) {
            return (double) v;
        }
        return v;
    }
}
