// Stand-in for net.minecraftforge.network.NetworkRegistry (Forge 47): creates named channels.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // Channels are not recorded by name here, so two channels with the same name can both be
        // created; Forge throws when a channel name is already registered.
        return new SimpleChannel(name, networkProtocolVersion.get(), clientAcceptedVersions, serverAcceptedVersions);
    }

    /** Builder form of newSimpleChannel. */
    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "1";
        private Predicate<String> clientAccepted = s -> true;
        private Predicate<String> serverAccepted = s -> true;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

        public ChannelBuilder networkProtocolVersion(Supplier<String> v) { version = v; return this; }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> p) { clientAccepted = p; return this; }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> p) { serverAccepted = p; return this; }

        public SimpleChannel simpleChannel() { return newSimpleChannel(name, version, clientAccepted, serverAccepted); }
    }
}
