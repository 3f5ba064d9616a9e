// Stand-in for Minecraft's WorldChunk: the blocks set in one 16 x 16 column, air elsewhere.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2818 {
    private final class_1923 pos;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    public class_2818(class_1923 pos) {
        this.pos = pos;
    }

    public class_1923 method_12004() {
        return pos;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    void set(class_2338 pos, class_2248 block) {
        blocks.put(pos.method_10062(), block.method_9564());
    }
}
