package uie.wcfix;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.objectweb.asm.Opcodes.*;

import net.minecraft.launchwrapper.IClassTransformer;

import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;

public class WorldClientReturnFixerTest {

    private static final String NAME = "net.minecraft.client.multiplayer.WorldClient";

    @Test
    public void pluginTransformerMakesWorldClientVerify() throws Exception {
        byte[] bytes = worldClient("Ljava/lang/String;", "[Ljava/lang/String;");
        try {
            define(bytes);
            fail("unchanged class passed the verifier");
        } catch (VerifyError expected) {
        }
        String transformer = new WCFixPlugin().getASMTransformerClass()[0];
        Class<?> c = define(((IClassTransformer) Class.forName(transformer).newInstance()).transform(NAME, NAME, bytes));
        Object text = "x";
        Object array = new String[0];
        assertSame(text, c.getMethod("m0", Object.class).invoke(null, text));
        assertSame(array, c.getMethod("m1", Object.class).invoke(null, array));
    }

    @Test
    public void returnsOtherInputUnchanged() {
        WorldClientReturnFixer fixer = new WorldClientReturnFixer();
        byte[] other = worldClient("Ljava/lang/String;");
        assertSame(other, fixer.transform("x.Other", "x.Other", other));
        byte[] plain = worldClient("Ljava/lang/Object;");
        assertSame(plain, fixer.transform(NAME, NAME, plain));
        assertNull(fixer.transform(NAME, NAME, null));
        byte[] malformed = {1, 2, 3};
        assertSame(malformed, fixer.transform(NAME, NAME, malformed));
    }

    // Method mI returns its Object argument as returnTypes[I].
    private static byte[] worldClient(String... returnTypes) {
        ClassWriter cw = new ClassWriter(0);
        cw.visit(V1_8, ACC_PUBLIC, NAME.replace('.', '/'), null, "java/lang/Object", null);
        for (int i = 0; i < returnTypes.length; i++) {
            MethodVisitor mv = cw.visitMethod(ACC_PUBLIC | ACC_STATIC, "m" + i,
                    "(Ljava/lang/Object;)" + returnTypes[i], null, null);
            mv.visitCode();
            mv.visitVarInsn(ALOAD, 0);
            mv.visitInsn(ARETURN);
            mv.visitMaxs(1, 1);
            mv.visitEnd();
        }
        cw.visitEnd();
        return cw.toByteArray();
    }

    private static Class<?> define(final byte[] bytes) throws ClassNotFoundException {
        return Class.forName(NAME, true, new ClassLoader() {
            @Override
            protected Class<?> findClass(String name) {
                return defineClass(name, bytes, 0, bytes.length);
            }
        });
    }
}
