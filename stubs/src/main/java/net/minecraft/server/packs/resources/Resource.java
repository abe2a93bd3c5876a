// Stand-in for Minecraft's Resource: only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** A resource pack file, opened on demand. */
public class Resource {
    private final String path;

    public Resource(String path) { this.path = path; }

    public InputStream m_215507_() throws IOException { // open
        InputStream in = Resource.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new IOException("Missing resource " + path);
        return in;
    }
}
