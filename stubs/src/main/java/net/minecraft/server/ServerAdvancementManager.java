// Stand-in for net.minecraft.server.ServerAdvancementManager (Minecraft 1.20.1): the advancements loaded from data
// packs (data/<namespace>/advancements/<path>.json on the classpath), by id.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;

public class ServerAdvancementManager {
    private static final String FOLDER = "advancements";
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    /** Loads every advancement file of the data packs, as the server's reload does at start. */
    public ServerAdvancementManager() {
        new ClasspathResourceManager("data").m_214159_(FOLDER, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            // Only the id and requirements are read and a bad file throws; the real manager also
            // reads display, parent and rewards and skips bad files.
            String path = file.m_135815_().substring(FOLDER.length() + 1, file.m_135815_().length() - ".json".length());
            add(new Advancement(new ResourceLocation(file.m_135827_(), path), requirements(read(resource))));
        });
    }

    private static JsonObject read(Resource resource) {
        try (Reader in = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file's "requirements", or by default each criterion on its own (all must be met). */
    private static String[][] requirements(JsonObject json) {
        if (json.has("requirements")) {
            JsonArray groups = json.getAsJsonArray("requirements");
            String[][] out = new String[groups.size()][];
            for (int i = 0; i < out.length; i++) {
                JsonArray group = groups.get(i).getAsJsonArray();
                out[i] = new String[group.size()];
                for (int j = 0; j < group.size(); j++) out[i][j] = group.get(j).getAsString();
            }
            return out;
        }
        return json.getAsJsonObject("criteria").keySet().stream().map(name -> new String[] {name}).toArray(String[][]::new);
    }

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
    /** Adds an advancement (what loading its data pack file does). */
    public void add(Advancement advancement) { advancements.put(advancement.m_138327_(), advancement); }
}
