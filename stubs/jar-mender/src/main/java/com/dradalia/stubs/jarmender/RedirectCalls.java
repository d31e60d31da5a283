// Build step for the mended 2007 jars (stubs/emf-transaction, stubs/gef); not part of the jars it mends.
package com.dradalia.stubs.jarmender;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Redirects static calls in the class files below a folder: each rule {@code owner[#method]=newOwner} (internal
 * class names) sends the calls of that owner's method (or of all its methods) to the same method of newOwner.
 * Arguments: the folder, then the rules.
 */
public final class RedirectCalls {

    public static void main(String[] args) throws IOException {
        List<String[]> rules = List.of(args).subList(1, args.length).stream().map(r -> r.split("[#=]")).toList();
        List<Path> classes;
        try (var files = Files.walk(Path.of(args[0]))) {
            classes = files.filter(f -> f.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            boolean[] changed = {false};
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            ClassWriter writer = new ClassWriter(reader, 0);
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, signature, exceptions)) {
                        @Override
                        public void visitMethodInsn(int opcode, String owner, String method, String mdesc, boolean itf) {
                            for (String[] rule : rules) {
                                if (rule[0].equals(owner) && (rule.length == 2 || rule[1].equals(method))) {
                                    owner = rule[rule.length - 1];
                                    changed[0] = true;
                                }
                            }
                            super.visitMethodInsn(opcode, owner, method, mdesc, itf);
                        }
                    };
                }
            }, 0);
            if (changed[0]) {
                Files.write(file, writer.toByteArray());
                System.out.println("mended " + file);
            }
        }
    }
}
