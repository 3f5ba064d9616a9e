// Stand-in for Fabric Loader: reads each fabric.mod.json on the class path, takes the handlers that the mixins of
// its mixin configs inject at a method's head, then runs its main and client entrypoints, once a process.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, List<Method>> heads = new HashMap<>();
    private boolean launched;

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        // This path is relative, so it resolves against the working directory; Fabric Loader
        // returns the config folder inside the game directory.
        return Path.of("config");
    }

    public synchronized void launch() {
        if (launched) return;
        launched = true;
        ClassLoader loader = FabricLoader.class.getClassLoader();
        try {
            List<JsonObject> mods = new ArrayList<>();
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) mods.add(read(url));
            for (JsonObject mod : mods) {
                for (JsonElement config : array(mod, "mixins")) addMixins(loader, read(loader.getResource(config.getAsString())));
            }
            for (JsonObject mod : mods) {
                for (JsonElement main : array(mod.getAsJsonObject("entrypoints"), "main")) {
                    ((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
                }
            }
            for (JsonObject mod : mods) {
                for (JsonElement client : array(mod.getAsJsonObject("entrypoints"), "client")) {
                    ((ClientModInitializer) Class.forName(client.getAsString()).getConstructor().newInstance()).onInitializeClient();
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not launch the mods", e);
        }
    }

    /** Calls each handler injected at the head of target's method; true once one cancels. */
    public boolean injectHead(Class<?> target, String method, CallbackInfo ci, Object... args) {
        Object[] withInfo = Arrays.copyOf(args, args.length + 1);
        withInfo[args.length] = ci;
        for (Method handler : heads.getOrDefault(target.getName() + "." + method, List.of())) {
            try {
                // Handlers are invoked with no instance and get the target's arguments plus the
                // callback info, while Mixin merges the handler code into the target class.
                handler.invoke(null, withInfo);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void addMixins(ClassLoader loader, JsonObject config) throws IOException, ClassNotFoundException {
        for (JsonElement name : array(config, "mixins")) {
            String mixin = config.get("package").getAsString() + "." + name.getAsString();
            ClassNode node = new ClassNode();
            try (InputStream in = loader.getResourceAsStream(mixin.replace('.', '/') + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            for (AnnotationNode annotation : node.invisibleAnnotations) {
                if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) continue;
                List<Type> targets = (List<Type>) annotation.values.get(annotation.values.indexOf("value") + 1);
                for (Method handler : Class.forName(mixin).getDeclaredMethods()) {
                    Inject inject = handler.getAnnotation(Inject.class);
                    // Only @Inject at HEAD is kept, judged by the first At of each; other
                    // injection points and other mixin annotations are ignored here, while Mixin
                    // applies them.
                    if (inject == null || !inject.at()[0].value().equals("HEAD")) continue;
                    handler.setAccessible(true);
                    for (Type target : targets) {
                        for (String method : inject.method()) {
                            heads.computeIfAbsent(target.getClassName() + "." + method, k -> new ArrayList<>()).add(handler);
                        }
                    }
                }
            }
        }
    }

    private static JsonObject read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }
}
