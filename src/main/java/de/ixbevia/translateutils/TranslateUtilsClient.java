/*
 * Client entry point that hooks the mod into Fabric. onInitializeClient registers
 * ItemTranslationPreloader, InventoryTranslationDebug and ProtectedChatHover and starts bundle
 * sync. It also registers the /translateutils command tree, whose subcommands open screens, toggle
 * debug and admin capture, clear or upload the persistent cache and force a bundle sync. On
 * disconnect the hover cache is cleared and admin capture is disabled. On client stop,
 * ClientTranslationService.flush runs before bundle sync and candidate collection shut down.
 */
package de.ixbevia.translateutils;

import java.util.function.Function;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5250;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

/** Client-Einstiegspunkt: verbindet Handler, Bundle-Sync, Befehle und Lebenszyklus. */
public final class TranslateUtilsClient implements ClientModInitializer {
    /**
     * Key prefix for all command feedback; for example "debug.on" becomes MOD_ID +
     * ".command.debug.on".
     */
    private static final String COMMAND = TranslateUtils.MOD_ID + ".command.";

    @Override
    public void onInitializeClient() {
        ItemTranslationPreloader.register();
        InventoryTranslationDebug.register();
        ProtectedChatHover.register();
        TranslationBundleSync.initialize();
        // Only a callback is registered here; the tree is built each time Fabric fires the event
        // with a dispatcher.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
            literal("translateutils")
                .then(literal("privacy").executes(open(parent -> new PrivacyConsentScreen(parent, PrivacyConsentScreen.Activation.FULL))))
                .then(literal("users").executes(open(ProtectedUsersScreen::new)))
                .then(literal("debug").executes(context -> feedback(context, TranslateDebugMode.toggle() ? "debug.on" : "debug.off")))
                .then(literal("admin").executes(TranslateUtilsClient::admin))
                .then(literal("cache")
                    .then(literal("clear").executes(context -> {
                        ClientTranslationService.clearPersistentCache();
                        return feedback(context, "cache.cleared");
                    }))
                    .then(literal("upload").executes(context -> {
                        // The number of queued entries is appended, after a space, to the
                        // cache.uploaded text.
                        int queued = ClientTranslationService.queuePersistentCacheSuggestions();
                        context.getSource().sendFeedback(message("cache.uploaded").method_27693(" " + queued));
                        return Command.SINGLE_SUCCESS;
                    })))
                .then(literal("bundle").executes(TranslateUtilsClient::bundle))));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ProtectedChatHover.clearCache();
            TranslationAdminCapture.disable();
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            ClientTranslationService.flush();
            TranslationBundleSync.shutdown();
            TranslationCandidateCollector.shutdown();
        });
    }

    // The chat screen closes after the command; the screen is set on the client's next task.
    private static Command<FabricClientCommandSource> open(Function<class_437, class_437> screen) {
        return context -> {
            class_310 client = context.getSource().getClient();
            // The factory receives client.field_1755 as its parent argument.
            client.execute(() -> client.method_1507(screen.apply(client.field_1755)));
            return Command.SINGLE_SUCCESS;
        };
    }

    private static int admin(CommandContext<FabricClientCommandSource> context) {
        // When capture is on, admin switches it off at once; otherwise enabling is asynchronous
        // and its outcome is reported when the future completes.
        if (TranslationAdminCapture.enabled()) {
            TranslationAdminCapture.disable();
            return feedback(context, "admin.disabled");
        }
        class_310 client = context.getSource().getClient();
        // Only a result equal to Boolean.TRUE reports admin.enabled, so a null result or a failed
        // future reports admin.denied; the reply is sent through client.execute.
        TranslationAdminCapture.enable().whenComplete((allowed, error) -> client.execute(() ->
            context.getSource().sendFeedback(message(Boolean.TRUE.equals(allowed) ? "admin.enabled" : "admin.denied"))));
        return Command.SINGLE_SUCCESS;
    }

    private static int bundle(CommandContext<FabricClientCommandSource> context) {
        class_310 client = context.getSource().getClient();
        try {
            // syncNow can fail by throwing at once, which is caught below, or by failing its
            // future; both paths reach bundleError.
            TranslationBundleSync.syncNow().whenComplete((result, error) -> client.execute(() -> {
                if (error == null) {
                    // Any result other than UPDATED reports not_modified; the version is read from
                    // TranslationRegistry when the reply runs.
                    context.getSource().sendFeedback(message(result == TranslationBundleClient.Result.UPDATED
                        ? "bundle.updated" : "bundle.not_modified").method_27693(" v" + TranslationRegistry.version()));
                } else {
                    bundleError(context, error);
                }
            }));
        } catch (RuntimeException error) {
            bundleError(context, error);
        }
        return Command.SINGLE_SUCCESS;
    }

    private static void bundleError(CommandContext<FabricClientCommandSource> context, Throwable error) {
        while (error.getCause() != null) error = error.getCause();
        context.getSource().sendError(message("bundle.failed").method_27693(" " + error.getMessage()));
    }

    private static int feedback(CommandContext<FabricClientCommandSource> context, String key) {
        context.getSource().sendFeedback(message(key));
        return Command.SINGLE_SUCCESS;
    }

    private static class_5250 message(String key) {
        return class_2561.method_43471(COMMAND + key);
    }
}
