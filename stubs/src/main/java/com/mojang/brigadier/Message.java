// Stand-in for Brigadier's Message: a command message with a plain string form.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
