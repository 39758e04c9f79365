// Stand-in for the smart-home gateway: the camera models (getCameraTempl) and the devices linked to a camera (cameraEleList[V2],
// cameraEleAss, cameraEleDelAss[V2]). A camera record keeps the ElectricIDs of its linked devices
// in "linkedEles". Reply shapes follow CameraEleActivity / CameraEleFragment (status 1 with the
// devices as getElectric lists them) and CameraAssActivity (status and msg).
package gateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static gateway.Commands.cameras;
import static gateway.Commands.electrics;
import static gateway.Commands.fail;
import static gateway.Commands.ok;
import static gateway.Commands.on;

final class CommandsCameras {
    private CommandsCameras() {
    }

    @SuppressWarnings("unchecked")
    static List<Object> linked(Map<String, Object> cam) {
        if (!(cam.get("linkedEles") instanceof List)) cam.put("linkedEles", new ArrayList<Object>());
        return (List<Object>) cam.get("linkedEles");
    }

    static boolean has(List<Object> ids, Object id) {
        for (Object o : ids) if (String.valueOf(o).equals(String.valueOf(id))) return true;
        return false;
    }

    static void register() {
        on("getCameraTempl", (s, r, gw) -> { // the camera models the gateway knows (AddCameraOfOldDialog's spinner)
            List<Object> data = new ArrayList<>();
            for (String t : new String[]{"NPC006", "SOLA-S5030-M", "SOLA-IPC100"}) data.add(Commands.obj("Type", t));
            return ok("ok", data);
        });
        on(Arrays.asList("cameraEleList", "cameraEleListV2"), (s, r, gw) -> {
            Map<String, Object> cam = Home.find(cameras(gw), "ID", r.get("cid"));
            if (cam == null) return fail(0, "no camera " + r.get("cid"));
            List<Object> ids = linked(cam);
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> e : electrics(gw)) if (has(ids, Home.str(e, "ElectricID"))) data.add(Commands.eleOut(gw, e));
            return Commands.listReply(data, "no devices linked to this camera");
        });
        on("cameraEleAss", (s, r, gw) -> {
            Map<String, Object> cam = Home.find(cameras(gw), "ID", r.get("cid"));
            if (cam == null) return fail(0, "no camera " + r.get("cid"));
            if (Home.find(electrics(gw), "ElectricID", r.get("eid")) == null) return fail(0, "no device " + r.get("eid"));
            if (has(linked(cam), r.get("eid"))) return fail(0, "the device is already linked");
            linked(cam).add(Long.parseLong(r.get("eid")));
            return ok("device linked");
        });
        on(Arrays.asList("cameraEleDelAss", "cameraEleDelAssV2"), (s, r, gw) -> {
            Map<String, Object> cam = Home.find(cameras(gw), "ID", r.get("cid"));
            if (cam == null) return fail(0, "no camera " + r.get("cid"));
            if (!linked(cam).removeIf(o -> String.valueOf(o).equals(r.get("eid")))) return fail(0, "the device is not linked");
            return ok("link removed");
        });
    }
}
