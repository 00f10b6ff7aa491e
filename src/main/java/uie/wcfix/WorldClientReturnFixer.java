/*
 * Rewrites the bytecode of the client world class as it is loaded, inserting a CHECKCAST to the
 * declared return type before every ARETURN in each method whose return type is a reference type
 * other than Object. Other classes pass through unchanged, and null input returns null. The class
 * is parsed into a tree, patched method by method, and written out again only if at least one cast
 * was added.
 */
package uie.wcfix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

public class WorldClientReturnFixer implements IClassTransformer {

    private static final String TARGET = "net.minecraft.client.multiplayer.WorldClient";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        // Matching uses transformedName, not name, so the check compares against the mapped class
        // name.
        if (!TARGET.equals(transformedName)) return basicClass;

        try {
            ClassNode cn = new ClassNode();
            new ClassReader(basicClass).accept(cn, 0);

            int fixedMethods = 0;
            int totalReturns = 0;

            for (MethodNode m : cn.methods) {
                Type returnType = Type.getReturnType(m.desc);
                if (returnType.getSort() != Type.OBJECT && returnType.getSort() != Type.ARRAY) continue;

                // A cast to an array type needs the full descriptor, such as "[I" for int[], while
                // a plain class uses its internal name, such as "java/lang/String".
                String returnClassInternal = returnType.getSort() == Type.ARRAY
                        ? returnType.getDescriptor()
                        : returnType.getInternalName();
                if ("java/lang/Object".equals(returnClassInternal)) continue;

                boolean methodFixed = false;
                InsnList insns = m.instructions;
                // Returns are gathered in a first pass so that the scan is finished before any
                // instructions are inserted.
                List<AbstractInsnNode> returns = new ArrayList<AbstractInsnNode>();
                for (AbstractInsnNode ain = insns.getFirst(); ain != null; ain = ain.getNext()) {
                    if (ain.getOpcode() == Opcodes.ARETURN) {
                        returns.add(ain);
                    }
                }
                for (int i = 0; i < returns.size(); i++) {
                    // CHECKCAST pops one reference and pushes one, so the method's maximum stack
                    // depth stays valid.
                    insns.insertBefore(returns.get(i), new TypeInsnNode(Opcodes.CHECKCAST, returnClassInternal));
                    totalReturns++;
                    methodFixed = true;
                }
                if (methodFixed) {
                    fixedMethods++;
                    System.out.println("[WCFix] doplnen CHECKCAST " + returnClassInternal
                            + " v metode " + m.name + m.desc);
                }
            }

            // Returning the input bytes skips serializing a class that was not changed.
            if (totalReturns == 0) {
                System.out.println("[WCFix] WorldClient nactena, nic k oprave (patrne uz je v poradku)");
                return basicClass;
            }

            // Flag 0 recomputes neither max stack nor frames, because the inserted casts leave
            // both valid.
            ClassWriter cw = new ClassWriter(0);
            cn.accept(cw);
            System.out.println("[WCFix] WorldClient opravena: " + totalReturns + " navratu v "
                    + fixedMethods + " metodach");
            return cw.toByteArray();
        } catch (Throwable t) {
            /* při jakékoli chybě vracíme nepřepsanou třídu – fix nesmí shodit načítání */
            System.out.println("[WCFix] oprava WorldClient SELHALA, vracim puvodni tridu: " + t);
            t.printStackTrace();
            return basicClass;
        }
    }
}
