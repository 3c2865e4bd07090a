// Stand-in for Fabric API's ClientCommandInternals: runs a typed client command, answering in the chat HUD.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ClientCommandInternals {
    private static volatile CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandInternals() {
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    public static void setActiveDispatcher(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        activeDispatcher = dispatcher;
    }

    // Runs the line (without '/'); errors go to chat in red. False only when no root literal matches.
    public static boolean executeCommand(String command) {
        FabricClientCommandSource source = new ChatSource();
        try {
            activeDispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendError(class_2561.method_43470(e.getMessage()));
        }
        // The result comes from the first word only; Fabric decides it from the syntax exception's
        // type and also catches other exceptions, which propagate from this stub.
        return activeDispatcher.getRoot().getChild(command.split(" ", 2)[0]) != null;
    }

    private static final class ChatSource implements FabricClientCommandSource {
        @Override
        public void sendFeedback(class_2561 message) {
            getClient().field_1705.method_1743().method_1812(message);
        }

        @Override
        public void sendError(class_2561 message) {
            sendFeedback(message.method_27661().method_27692(class_124.field_1061));
        }

        @Override
        public class_310 getClient() {
            return class_310.method_1551();
        }
    }
}
