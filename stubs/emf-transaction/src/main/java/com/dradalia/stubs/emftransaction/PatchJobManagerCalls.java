// Build step for the mended EMF transaction 1.1.0 jar (see pom.xml); not part of the packed jar.
package com.dradalia.stubs.emftransaction;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** Rewrites each call of Platform.getJobManager() in the class files below a folder into Job.getJobManager(). */
public final class PatchJobManagerCalls {

    private static final String PLATFORM = "org/eclipse/core/runtime/Platform";
    private static final String JOB = "org/eclipse/core/runtime/jobs/Job";

    public static void main(String[] args) throws IOException {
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
                            if (PLATFORM.equals(owner) && "getJobManager".equals(method)) {
                                owner = JOB;
                                changed[0] = true;
                            }
                            super.visitMethodInsn(opcode, owner, method, mdesc, itf);
                        }
                    };
                }
            }, 0);
            if (changed[0]) {
                Files.write(file, writer.toByteArray());
                System.out.println("patched " + file);
            }
        }
    }
}
