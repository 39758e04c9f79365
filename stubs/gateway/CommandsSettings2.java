// Stand-in for the smart-home gateway: the gateway's own music library beside the user's play list.
// "music" is the play list (musicUserList); "library" holds the gateway's other tracks. The
// library screen (ServerMusicMangerActivity) scans, lists both, adds tracks to the play list and
// deletes tracks; a file the phone uploads (LocalMusicUploadActivity through ImageUploader to the
// cloud's scms/File/upload) waits in "uploads" until the app's musicDownload takes it into the library.
package gateway;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static gateway.Commands.fail;
import static gateway.Commands.obj;
import static gateway.Commands.ok;
import static gateway.Commands.on;

final class CommandsSettings2 {
    private CommandsSettings2() {
    }

    private static Map<String, Object> row(Map<String, Object> gw, Map<String, Object> t) {
        return obj("ID", t.get("ID"), "FileName", t.get("FileName"), "Artist", t.get("Artist"), "Name", t.get("Name"),
                "devId", Commands.devId(gw), "FileSize", obj("SizeStr", t.get("Size")),
                "TotalTime", CommandsSettings.track(t, Home.num(t, "Seconds")));
    }

    /** A file the phone uploaded for a gateway (called by Cloud with the multipart fields). */
    static void uploaded(Home home, Map<String, String> fields, byte[] file) {
        synchronized (home) {
            Map<String, Object> gw = home.gateway(fields.getOrDefault("devid", ""));
            if (gw == null) return;
            String path = fields.getOrDefault("file", "");
            CommandsSettings.list(gw, "uploads").add(obj("FileName", path.substring(path.lastIndexOf('/') + 1), "Bytes", (long) file.length));
        }
    }

    static void register() {
        on("musicScan", (s, r, gw) -> ok("scan finished"));
        // the gateway's tracks: the play list's and the library's, with their total size
        Commands.Handler inner = Commands.handler("musicList");
        on("musicList", (s, r, gw) -> {
            Map<String, Object> answer = inner.run(s, r, gw);
            Map<String, Object> data = Home.map(answer, "data");
            List<Object> rows = new ArrayList<>(Home.list(data, "data"));
            for (Map<String, Object> t : CommandsSettings.list(gw, "library")) rows.add(row(gw, t));
            data.put("data", rows);
            data.put("TotalSize", obj("SizeStr", rows.size() + " files"));
            return answer;
        });
        on("musicUserAdd", (s, r, gw) -> {
            List<Map<String, Object>> library = CommandsSettings.list(gw, "library");
            int added = 0;
            for (String mid : r.get("mid").split(",")) {
                Map<String, Object> t = Home.find(library, "ID", mid);
                if (t == null) continue;
                library.remove(t);
                CommandsSettings.list(gw, "music").add(t);
                added++;
            }
            return added == 0 ? fail(0, "no such track in the library") : ok(added + " added to the play list");
        });
        on("musicRemove", (s, r, gw) -> {
            for (String key : new String[]{"library", "music"}) {
                if (Home.remove(CommandsSettings.list(gw, key), "ID", r.get("id"))) return ok("track deleted");
            }
            return fail(0, "no track " + r.get("id"));
        });
        // the gateway fetches what the phone uploaded into its library
        on("musicDownload", (s, r, gw) -> {
            List<Map<String, Object>> uploads = CommandsSettings.list(gw, "uploads");
            if (uploads.isEmpty()) return fail(0, "nothing uploaded");
            List<Map<String, Object>> library = CommandsSettings.list(gw, "library");
            for (Map<String, Object> u : uploads) {
                String name = Home.str(u, "FileName");
                long id = Math.max(Home.nextId(library, "ID"), Home.nextId(CommandsSettings.list(gw, "music"), "ID"));
                library.add(obj("ID", id, "Name", name.replaceAll("\\.[^.]*$", ""), "Artist", "", "FileName", name,
                        "Size", Home.num(u, "Bytes") + "B", "Seconds", 0L));
            }
            uploads.clear();
            return ok("downloaded");
        });
    }
}
