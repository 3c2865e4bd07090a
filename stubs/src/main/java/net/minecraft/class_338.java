// Stand-in for Minecraft's ChatHud (class_338): the chat lines, laid out one 9 px row each, newest at the bottom.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    public static final int LINE_HEIGHT = 9;
    private final List<class_2561> messages = new ArrayList<>();

    public void method_1812(class_2561 message) {
        messages.add(message);
    }

    public void method_75803(class_12225 textConsumer, int windowHeight, int currentTick, boolean expanded) {
        for (int index = 0; index < messages.size(); index++) {
            textConsumer.text(messages.get(index), 0, lineY(index, windowHeight));
        }
    }

    /** Top y of the line at this index of messages(). */
    public int lineY(int index, int windowHeight) {
        return windowHeight - LINE_HEIGHT * (messages.size() - index);
    }

    public List<class_2561> messages() {
        return messages;
    }
}
