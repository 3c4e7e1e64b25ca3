// Stand-in for the host's main (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * The loader's mixin step, for accessor mixins only: every mod's @Mixin interface (listed in the mixin configs its
 * fabric.mod.json names) is added to its stand-in target class with its @Accessor / @Invoker methods implemented,
 * by defining the changed target in its own package before anything loads it. Other mixins are not applied.
 */
final class AccessorMixins {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;", ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;",
        INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;", MUTABLE = "Lorg/spongepowered/asm/mixin/Mutable;";
    private static boolean applied;
    private static final Map<String, List<ClassNode>> byTarget = new LinkedHashMap<>();

    static synchronized void apply() {
        if (applied) return;
        applied = true;
        ClassLoader cl = AccessorMixins.class.getClassLoader();
        try {
            for (URL url : Collections.list(cl.getResources("fabric.mod.json"))) {
                JsonObject mod = json(url.openStream());
                if (mod.has("mixins")) for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    JsonObject config = json(cl.getResourceAsStream(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString()));
                    for (String list : new String[] {"mixins", "client"}) if (config.has(list)) for (JsonElement m : config.getAsJsonArray(list)) {
                        ClassNode n = node(cl, (config.get("package").getAsString() + "." + m.getAsString()).replace('.', '/'));
                        if (n != null && (n.access & Opcodes.ACC_INTERFACE) != 0) for (String t : targets(n)) byTarget.computeIfAbsent(t, k -> new ArrayList<>()).add(n);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("reading the mixin configs", e);
        }
        // Supertypes first: defining a class loads its superclass.
        List<String> order = new ArrayList<>(byTarget.keySet());
        order.sort(Comparator.comparingInt(t -> depth(cl, t)));
        for (String t : order) {
            try { define(cl, t, byTarget.get(t)); }
            catch (Throwable e) { System.out.println("accessor mixins on " + t + " not applied: " + e); }
        }
    }

    private static JsonObject json(InputStream in) throws Exception {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
    }

    private static ClassNode node(ClassLoader cl, String name) throws Exception {
        try (InputStream in = cl.getResourceAsStream(name + ".class")) {
            if (in == null) return null;
            ClassNode n = new ClassNode();
            new ClassReader(in).accept(n, 0);
            return n;
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, String desc) {
        for (List<AnnotationNode> l : List.of(visible == null ? List.<AnnotationNode>of() : visible, invisible == null ? List.<AnnotationNode>of() : invisible))
            for (AnnotationNode a : l) if (a.desc.equals(desc)) return a;
        return null;
    }

    private static Object value(AnnotationNode a, String key) {
        if (a.values != null) for (int i = 0; i + 1 < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    private static List<String> targets(ClassNode n) {
        AnnotationNode m = annotation(n.visibleAnnotations, n.invisibleAnnotations, MIXIN);
        List<String> out = new ArrayList<>();
        if (m == null) return out;
        if (value(m, "value") instanceof List<?> types) for (Object t : types) out.add(((Type) t).getInternalName());
        if (value(m, "targets") instanceof List<?> names) for (Object t : names) out.add(((String) t).replace('.', '/'));
        return out;
    }

    private static int depth(ClassLoader cl, String name) {
        int d = 0;
        try { for (ClassNode n = node(cl, name); n != null && n.superName != null; n = node(cl, n.superName)) d++; } catch (Exception ignored) { }
        return d;
    }

    /** get/is/set prefixes give the field name when the annotation names none; call/invoke prefixes the method name. */
    private static String member(MethodNode m, AnnotationNode a) {
        String v = (String) value(a, "value");
        if (v != null && !v.isEmpty()) return v;
        // Mixin reads an invoker named with a create or new prefix as a constructor call; here
        // such a prefix is not stripped, so the whole method name is taken as the target method's
        // name.
        String s = m.name.replaceFirst("^(get|is|set|call|invoke)", "");
        return s.isEmpty() ? m.name : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static void define(ClassLoader cl, String target, List<ClassNode> mixins) throws Exception {
        ClassNode t = node(cl, target);
        if (t == null) throw new IllegalStateException("no such class");
        for (ClassNode mixin : mixins) {
            t.interfaces.add(mixin.name);
            for (MethodNode m : mixin.methods) {
                AnnotationNode acc = annotation(m.visibleAnnotations, m.invisibleAnnotations, ACCESSOR), inv = annotation(m.visibleAnnotations, m.invisibleAnnotations, INVOKER);
                if (acc == null && inv == null) continue;
                Type[] args = Type.getArgumentTypes(m.desc);
                Type ret = Type.getReturnType(m.desc);
                MethodNode impl = new MethodNode(Opcodes.ACC_PUBLIC, m.name, m.desc, null, null);
                InsnList code = impl.instructions;
                // Every accessor and invoker is built as an instance member that works on this;
                // Mixin also makes static ones for static fields and methods, which this code
                // never does.
                code.add(new VarInsnNode(Opcodes.ALOAD, 0));
                if (acc != null) {
                    String name = member(m, acc);
                    FieldNode f = t.fields.stream().filter(x -> x.name.equals(name)).findFirst().orElseThrow(() -> new IllegalStateException("no field " + name + " for " + mixin.name + "." + m.name));
                    if (args.length == 0) code.add(new FieldInsnNode(Opcodes.GETFIELD, t.name, f.name, f.desc));
                    else {
                        code.add(new VarInsnNode(args[0].getOpcode(Opcodes.ILOAD), 1));
                        code.add(new FieldInsnNode(Opcodes.PUTFIELD, t.name, f.name, f.desc));
                        // The setter's field loses final whether or not @Mutable is present, while
                        // Mixin refuses a setter for a final field that lacks @Mutable.
                        if (annotation(m.visibleAnnotations, m.invisibleAnnotations, MUTABLE) != null || (f.access & Opcodes.ACC_FINAL) != 0) f.access &= ~Opcodes.ACC_FINAL;
                    }
                } else {
                    String name = member(m, inv);
                    for (int i = 0, slot = 1; i < args.length; slot += args[i].getSize(), i++) code.add(new VarInsnNode(args[i].getOpcode(Opcodes.ILOAD), slot));
                    code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, t.name, name, m.desc, false));
                }
                code.add(new InsnNode(ret.getOpcode(Opcodes.IRETURN)));
                t.methods.add(impl);
            }
        }
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        t.accept(w);
        MethodHandles.privateLookupIn(anchor(cl, target), MethodHandles.lookup()).defineClass(w.toByteArray());
    }

    /** A class of the target's package that loads nothing of the game: its supertypes are all java.*. */
    private static Class<?> anchor(ClassLoader cl, String target) throws Exception {
        String pkg = target.substring(0, target.lastIndexOf('/'));
        URL url = cl.getResource(pkg);
        List<String> names = new ArrayList<>();
        if (url != null && url.getProtocol().equals("file")) Collections.addAll(names, new File(url.toURI()).list());
        else if (url != null && url.getProtocol().equals("jar"))
            ((JarURLConnection) url.openConnection()).getJarFile().stream().map(e -> e.getName())
                .filter(e -> e.startsWith(pkg + "/") && e.indexOf('/', pkg.length() + 1) < 0).forEach(e -> names.add(e.substring(pkg.length() + 1)));
        for (String f : names) {
            if (!f.endsWith(".class") || f.contains("$")) continue;
            String name = pkg + "/" + f.substring(0, f.length() - 6);
            ClassNode n = node(cl, name);
            if (!byTarget.containsKey(name) && n.superName.startsWith("java/") && n.interfaces.stream().allMatch(i -> i.startsWith("java/")))
                return Class.forName(name.replace('/', '.'), false, cl);
        }
        throw new IllegalStateException("no class in " + pkg + " to define it from");
    }
}
