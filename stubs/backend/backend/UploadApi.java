// Stand-in for the app's HTTP backend, which can't be had: picture uploads (upload.json), shared by every area.
package backend;

import java.util.List;
import java.util.Map;

/**
 * Table "productPhoto": id, costomId (whose picture: a user, a post, an enrollment), type (the slot:
 * flighter_header_pic, card_pic, show_image1, card_image2, ...), path (served back by GET), createTime.
 * An upload with productPhoto.id of an existing row replaces that picture; without, it adds one.
 */
final class UploadApi {
    private UploadApi() {
    }

    static void register(Backend b) {
        Table photos = b.db.table("productPhoto");

        b.on("kongjie/json/uploadpic/upload.json", c -> {
            Map<String, Object> user = c.uploader();
            if (c.file == null) {
                throw new Fail("请选择图片");
            }
            String path = b.db.store(c.file, c.fileName);
            Map<String, Object> photo = photos.find(c.p("productPhoto.id"));
            if (photo == null) {
                photo = photos.insert(State.row("costomId", c.p("productPhoto.costomId"),
                        "type", c.p("productPhoto.type"), "createTime", State.now()));
            }
            photo.put("path", path);
            if ("flighter_header_pic".equals(photo.get("type"))) {
                user.put("headImage", path);
            }
            return State.row("id", photo.get("id"), "path", b.url(path)); // the app loads the path as it is
        });
    }

    /** The pictures of one owner in one slot, oldest first. */
    static List<Map<String, Object>> photos(Backend b, String costomId, String type) {
        return b.db.table("productPhoto").where(p -> costomId.equals(p.get("costomId")) && type.equals(p.get("type")));
    }
}
