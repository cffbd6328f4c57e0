// Part of the stand-in for the shop's server, for tests and local runs: the catalog from
// stubs/server/data and what the server keeps in memory while it runs.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The shop's catalog and what it keeps while running (users, carts, wishlists, orders), and the
 * replies of home.php, grid_single.php, data.php and the payment pages.
 */
class Shop {
    /**
     * Base of the addresses handed to the app: book and list links, slider links, side-menu pages
     * and invoices.
     */
    static final String SITE = "https://www.books-shop.example/books-shop/";
    /**
     * Base of the payment endpoints: the gateway paylink and payresponse.php, the form target.
     */
    static final String API = "https://books-shop.example/apkdata/";
    static final String IMG = "https://books-shop.example/images/";
    /**
     * The reply for any refused, unknown or empty request; the app gets it in place of rows.
     */
    static final String FAILED = "[{\"status\":\"failed\"}]";
    /**
     * Rows per grid reply; the caller's last_id is the index of the first row to send.
     */
    private static final int PAGE = 6;
    /**
     * Sections per home.php reply, paged the same way as grid rows.
     */
    private static final int HOME_PAGE = 3;

    private JSONObject catalog;
    /**
     * Books by id in catalog order; bookRows walks this map, so list order follows the catalog
     * file.
     */
    private final Map<String, JSONObject> books = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Placed orders in placement order; my_orders reverses them per user.
     */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /**
     * Online orders waiting for payresponse.php, at most one per user, because pendingOrder drops
     * the user's earlier one before adding.
     */
    private final Map<String, JSONObject> pending = new HashMap<>();
    /**
     * Id counters; ids are these numbers as strings, so the first user is "1" and the first order
     * BS1001.
     */
    private int lastUser, lastAddress, lastOrder;
    private final Random random = new Random();

    private static class User {
        String id, mobile;
        JSONObject profile;
        final List<JSONObject> addresses = new ArrayList<>();
        /**
         * Book id to a one-element array, so a line's quantity can be changed in place without
         * putting it again.
         */
        final Map<String, int[]> cart = new LinkedHashMap<>();
        /**
         * The date each book was first added to the cart; it is not updated when the quantity
         * changes.
         */
        final Map<String, String> added = new HashMap<>();
        final Set<String> wish = new LinkedHashSet<>();
    }

    /**
     * Reads the catalog and forgets everything kept while running.
     */
    void load(Path dir) throws Exception {
        // Reloading replaces the catalog and wipes all runtime state; books must be rebuilt here
        // because every reply reads it.
        catalog = new JSONObject(new String(Files.readAllBytes(dir.resolve("catalog.json")), StandardCharsets.UTF_8));
        books.clear();
        for (JSONObject b : list("books")) {
            books.put(b.getString("id"), b);
        }
        users.clear();
        orders.clear();
        pending.clear();
        lastUser = 0;
        lastAddress = 0;
        // Starts at 1000 so the first order id is BS1001.
        lastOrder = 1000;
    }

    // ---- home.php and grid_single.php

    String home(Map<String, String> p) throws JSONException {
        // A missing or unknown user_id gives null; the reply still comes, with cart_count 0 and no
        // wishlist or cart marks.
        User u = users.get(p.get("user_id"));
        List<JSONObject> secs = list("home");
        // A missing last_id parses as 0, the first page; a non-number gives -1 and fails, as does
        // a start past the end.
        int from = number(p.get("last_id"));
        if (from < 0 || from >= secs.size()) {
            return FAILED;
        }
        JSONArray out = new JSONArray();
        // Each section carries its own next index as lastid, and the last section -1. Example with
        // 7 sections: last_id 3 sends sections 3, 4, 5 with lastid 4, 5, 6; last_id 6 sends one
        // with lastid -1.
        for (int i = from; i < Math.min(secs.size(), from + HOME_PAGE); i++) {
            out.put(section(secs.get(i), i, i + 1 == secs.size() ? "-1" : "" + (i + 1), u));
        }
        // The side menu and cart count are appended as two extra objects after the sections on
        // every page, not just the first.
        JSONArray menu = new JSONArray();
        List<JSONObject> pages = list("pages");
        for (int i = 0; i < pages.size(); i++) {
            // tid numbers the pages from 1 in catalog order.
            menu.put(o("tid", "" + (i + 1), "title", pages.get(i).getString("title"), "link", SITE + "page.php?id=" + pages.get(i).getString("id")));
        }
        return out.put(o("side_menu", menu)).put(o("cart_count", count(u))).toString();
    }

    /**
     * Builds one home section. content is an array for the sliders and book lists but a single
     * object for single_product_ad; an unknown type keeps the empty array with empty url and
     * image.
     */
    private JSONObject section(JSONObject s, int i, String lastId, User u) throws JSONException {
        String type = s.getString("type"), url = "", img = "";
        Object content = new JSONArray();
        switch (type) {
            case "slider":
                List<JSONObject> slides = list(s.getJSONArray("slides"));
                for (int k = 0; k < slides.size(); k++) {
                    JSONObject sl = slides.get(k);
                    String link = SITE + sl.getString("link");
                    ((JSONArray) content).put(o("id", sl.getString("id"), "image_url", IMG + "slider/" + sl.getString("id") + ".png", "stext", sl.getString("stext"),
                            "link", link, "position", "" + (k + 1), "app_url", link, "title", sl.getString("title")));
                }
                break;
            case "module":
            case "offer_zone":
                // A module names its own list query in the catalog; offer_zone always lists books
                // flagged offer.
                String q = type.equals("module") ? s.getString("list") : "list=offer";
                url = listUrl(q);
                img = type.equals("module") ? "" : IMG + "offer/zone.png";
                List<JSONObject> rows = bookRows(query(q), u);
                // At most the first 8 matching books; the full list is behind the section's
                // app_url.
                content = new JSONArray(rows.subList(0, Math.min(8, rows.size())));
                break;
            case "single_product_ad":
                JSONObject b = books.get(s.getString("book"));
                url = bookUrl(b.getString("id"));
                content = o("image_url", IMG + "ad/" + b.getString("id") + ".png", "title", b.getString("title"), "app_url", url);
                break;
            case "category_slider":
                for (JSONObject c : list("categories")) {
                    // Only top-level categories, those with parent 0, go in the slider.
                    if (c.getString("parent").equals("0")) {
                        ((JSONArray) content).put(o("id", c.getString("id"), "cname", c.getString("name"), "parent", "0", "color", c.getString("color"), "app_url", listUrl("category=" + c.getString("id"))));
                    }
                }
                break;
            case "publisher_slider":
                for (JSONObject c : list("publishers")) {
                    ((JSONArray) content).put(o("id", c.getString("id"), "pname", c.getString("name"), "purl", IMG + "publisher/" + c.getString("id") + ".png", "app_url", listUrl("publisher=" + c.getString("id"))));
                }
                break;
        }
        // typeid numbers the section from 1 by its place in the home list; title is empty when the
        // catalog gives none.
        return o("type", type, "lastid", lastId, "title", s.optString("title"), "app_url", url, "typeid", "" + (i + 1), "offer_img", img, "content", content);
    }

    String grid(Map<String, String> p) throws JSONException {
        User u = users.get(p.get("user_id"));
        // link is either a fixed keyword or a full address; a missing link falls to the default
        // branch and fails.
        String link = p.getOrDefault("link", "");
        List<JSONObject> rows = new ArrayList<>();
        switch (link) {
            case "get_category":
                int pos = 0;
                for (JSONObject c : list("categories")) {
                    if (c.getString("parent").equals("0")) {
                        JSONArray subs = new JSONArray();
                        for (JSONObject sc : list("categories")) {
                            if (sc.getString("parent").equals(c.getString("id"))) {
                                // position numbers subcategories from 1 within their parent, taken
                                // from the array's current length.
                                subs.put(o("id", sc.getString("id"), "cname", sc.getString("name"), "parent", c.getString("id"), "position", "" + (subs.length() + 1), "app_url", listUrl("category=" + sc.getString("id"))));
                            }
                        }
                        // A top-level category without subcategories gets the string nosubcat in
                        // place of an empty array.
                        rows.add(o("id", c.getString("id"), "cname", c.getString("name"), "parent", "0", "position", "" + (++pos),
                                "sub_cat", subs.length() > 0 ? subs : "nosubcat", "app_url", listUrl("category=" + c.getString("id"))));
                    }
                }
                break;
            case "get_author":
            case "get_publisher":
                // Authors and publishers share one row shape; only the name key differs, aname or
                // pname.
                String kind = link.equals("get_author") ? "author" : "publisher";
                for (JSONObject c : list(kind + "s")) {
                    rows.add(o("id", c.getString("id"), kind.equals("author") ? "aname" : "pname", c.getString("name"), "title", c.getString("name"),
                            "description", c.getString("description"), "app_url", listUrl(kind + "=" + c.getString("id"))));
                }
                break;
            case "newarrivals":
                rows = bookRows(query("list=new"), u);
                break;
            case "offer_zone_head":
                rows = bookRows(query("list=offer"), u);
                break;
            case "search_books":
                // The search words are matched against title, author name and publisher name, as
                // in bookRows.
                rows = bookRows(Map.of("search", p.getOrDefault("search_vals", "")), u);
                break;
            default:
                // Any other link must be an address with a .php? query; the text after it is
                // parsed as a list query.
                if (!link.contains(".php?")) {
                    return FAILED;
                }
                Map<String, String> q = query(link.substring(link.indexOf(".php?") + 5));
                // A book.php address answers with the book's detail and the cart count, unpaged;
                // an unknown id fails.
                if (link.contains("/book.php?")) {
                    JSONObject b = books.get(q.get("id"));
                    return b == null ? FAILED : new JSONArray().put(detail(b, u)).put(o("cart_count", count(u))).toString();
                }
                rows = bookRows(q, u);
        }
        // Paging as in home. Example: 14 rows and last_id 12 send rows 12 and 13 stamped last_id
        // 13 and 14; last_id 14 then fails, which marks the end. An empty list fails even at 0.
        int from = number(p.get("last_id"));
        if (from < 0 || from >= rows.size()) {
            return FAILED;
        }
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + PAGE); i++) {
            // put changes the row object itself, but rows are built fresh on each call, so nothing
            // kept is altered.
            out.put(rows.get(i).put("last_id", "" + (i + 1)));
        }
        return out.put(o("cart_count", count(u))).toString();
    }

    /**
     * The books a list query names: list=new|offer, category, author, publisher or search.
     */
    private List<JSONObject> bookRows(Map<String, String> q, User u) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        for (JSONObject b : books.values()) {
            // Only the first key present counts, in the order list, category, author, publisher,
            // then search. list=new reads the book's boolean field new, false if absent. A query
            // with none of these keys searches for the empty string, which every book matches.
            boolean in = q.containsKey("list") ? b.optBoolean(q.get("list"))
                    : q.containsKey("category") ? inCategory(b, q.get("category"))
                    : q.containsKey("author") ? b.getString("author").equals(q.get("author"))
                    : q.containsKey("publisher") ? b.getString("publisher").equals(q.get("publisher"))
                    : (b.getString("title") + " " + name("authors", b.getString("author")) + " " + name("publishers", b.getString("publisher"))).toLowerCase(Locale.ROOT).contains(search);
            if (in) {
                rows.add(row(b, u));
            }
        }
        return rows;
    }

    private boolean inCategory(JSONObject b, String id) throws JSONException {
        for (String c : strings(b.getJSONArray("categories"))) {
            // A book is in a category if it lists it or one of its direct subcategories; deeper
            // levels are not followed.
            if (c.equals(id) || find("categories", c).getString("parent").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject row(JSONObject b, User u) throws JSONException {
        String id = b.getString("id");
        // Prices are sent as strings; stock above zero is in, and wishlist and in_cart are 0 when
        // there is no user.
        return o("bookid", id, "title", b.getString("title"), "book_amount", "" + b.get("price"), "discount_am", "" + sale(b),
                "discount_per", "" + b.getInt("discount"), "consider_stock", "1", "qnty_consider", "" + maxQty(b), "show_only_combo", "0",
                "thumbnail_image", cover(id), "weight", "" + b.getInt("weight"), "stock", b.getInt("stock") > 0 ? "in" : "out",
                "app_url", bookUrl(id), "wishlist", u != null && u.wish.contains(id) ? "1" : "0", "in_cart", u != null && u.cart.containsKey(id) ? "1" : "0");
    }

    private JSONObject detail(JSONObject b, User u) throws JSONException {
        String id = b.getString("id");
        // size is width, height and thickness joined by x; for example 14x21x2 gives 14 cm, 21 cm
        // and 2 cm.
        String[] size = b.getString("size").split("x");
        // Starts from the list row, puts a second cover after the first, and adds three sample
        // images and the first contact line under the key spelled conatct.
        return row(b, u).put("thumbnail_image", cover(id) + "," + IMG + "cover/" + id + "-2.png")
                .put("sample_images", IMG + "sample/" + id + "-1.png," + IMG + "sample/" + id + "-2.png," + IMG + "sample/" + id + "-3.png")
                .put("author_name", name("authors", b.getString("author"))).put("publisher_name", name("publishers", b.getString("publisher")))
                .put("pages", "" + b.getInt("pages")).put("width", size[0] + " cm").put("height", size[1] + " cm").put("thickness", size[2] + " cm")
                .put("edition", b.getString("edition")).put("first_publishedyear", "" + b.getInt("year"))
                .put("conatct", catalog.getJSONArray("contact").getString(0)).put("description", b.getString("description"));
    }

    // ---- data.php

    String data(Map<String, String> p) throws JSONException {
        // Actions that need no user are answered first; every later action needs a known user_id.
        String action = p.getOrDefault("action", "");
        switch (action) {
            case "login":
                return login(p.getOrDefault("mobilenumber", ""));
            case "get_state_district":
                JSONArray states = new JSONArray();
                // District ids run on across states from 1, so each is unique in the whole reply.
                int d = 0;
                for (JSONObject s : list("states")) {
                    JSONArray ds = new JSONArray();
                    for (String name : strings(s.getJSONArray("districts"))) {
                        ds.put(o("id", "" + (++d), "district", name, "state", s.getString("state")));
                    }
                    states.put(o("id", s.getString("id"), "state", s.getString("state"), "district", ds));
                }
                return states.toString();
            case "get_contact":
                // All contact lines joined by #@# into one string.
                return new JSONArray().put(o("contact", String.join("#@#", strings(catalog.getJSONArray("contact"))))).toString();
            case "get_before_login_wishlist":
                JSONArray wished = new JSONArray();
                // Ids kept before login; unknown ids are skipped, and if none is left the reply
                // fails.
                for (String id : p.getOrDefault("bookidlist", "").split(",")) {
                    if (books.containsKey(id.trim())) {
                        wished.put(row(books.get(id.trim()), null).put("wishlist", "1"));
                    }
                }
                return wished.length() == 0 ? FAILED : wished.toString();
        }
        User u = users.get(p.get("user_id"));
        if (u == null) {
            // get_profile of an unknown user gets the same reply as a known user without a
            // profile.
            return action.equals("get_profile") ? "[{\"status\":\"No User data found\"}]" : FAILED;
        }
        // bookid is read for every action; b is null when it is missing or unknown, and the book
        // actions fail then.
        JSONObject b = books.get(p.get("bookid"));
        switch (action) {
            case "get_profile":
                return u.profile == null ? "[{\"status\":\"No User data found\"}]" : new JSONArray().put(o("profile", new JSONArray().put(u.profile), "address", new JSONArray(u.addresses))).toString();
            case "register":
                return register(u, p);
            case "delete_address":
                JSONObject ad = address(u, p.get("delid"));
                if (ad == null) {
                    return FAILED;
                }
                // The last address is never removed: remove runs only when more than one remains,
                // because && stops first, and otherwise the status is not_delete.
                String status = u.addresses.size() > 1 && u.addresses.remove(ad) ? "success" : "not_delete";
                return new JSONArray().put(o("status", status, "address", new JSONArray(u.addresses))).toString();
            case "add_to_cart":
                int[] line = b == null ? null : u.cart.get(b.getString("id"));
                // Without a quantity, a new line gets 1 and an existing line keeps its own. The
                // quantity must be 1 to maxQty: with stock 3, a quantity of 4 fails.
                int qty = p.containsKey("quantity") ? number(p.get("quantity")) : line == null ? 1 : line[0];
                if (b == null || qty < 1 || qty > maxQty(b)) {
                    return FAILED;
                }
                // A new line gets its added date now; an existing line only changes its quantity.
                if (line == null) {
                    u.cart.put(b.getString("id"), new int[]{qty});
                    u.added.put(b.getString("id"), now("dd-MM-yyyy"));
                } else {
                    line[0] = qty;
                }
                return cartSummary(u);
            case "remove_cart":
                return b == null || u.cart.remove(b.getString("id")) == null ? FAILED : cartSummary(u);
            case "get_user_cart":
                return u.cart.isEmpty() ? FAILED : cart(u);
            case "wishlist":
                if (b == null) {
                    return FAILED;
                }
                // Toggles the book: if it was listed it is removed and the status is exist,
                // otherwise it is added and the status is new.
                return new JSONArray().put(o("status", u.wish.remove(b.getString("id")) ? "exist" : u.wish.add(b.getString("id")) ? "new" : "")).toString();
            case "get_wishlist":
                JSONArray rows = new JSONArray();
                for (String id : u.wish) {
                    rows.put(row(books.get(id), u));
                }
                return rows.length() == 0 ? FAILED : rows.toString();
            case "bulk_wishlist":
                // Merges ids kept before login into the user's wishlist; unknown ids are skipped
                // and the reply is always success.
                for (String id : p.getOrDefault("bookidlist", "").split(",")) {
                    if (books.containsKey(id.trim())) {
                        u.wish.add(id.trim());
                    }
                }
                return "[{\"status\":\"success\"}]";
            case "check_out":
                // Needs a saved profile and a non-empty cart; only quotes the amounts and changes
                // nothing.
                return u.profile == null || u.cart.isEmpty() ? FAILED : checkout(u, total(u.cart));
            case "check_out_single":
                int q = number(p.get("quantity"));
                // Quotes one book at quantity q without touching the cart; the same stock limit as
                // add_to_cart applies.
                return u.profile == null || b == null || q < 1 || q > maxQty(b) ? FAILED : checkout(u, sale(b) * q);
            case "cod_order_confirm":
                // Cash on delivery adds the catalog's cod charge on top of the shipping; order()
                // returns null without a profile, an address or cart lines.
                JSONObject order = order(u, p.get("user_address"), "Cash on delivery", shipping("cod"));
                if (order == null) {
                    return FAILED;
                }
                // Placed at once with only Order placed done; online orders wait for payResponse
                // instead.
                place(u, order, "Order placed");
                return new JSONArray().put(o("status", "success", "order_id", order.getString("order_id"))).toString();
            case "my_orders":
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject o : orders.values()) {
                    if (o.getString("user_id").equals(u.id)) {
                        // Prepending puts the newest order first.
                        mine.add(0, o);
                    }
                }
                return mine.isEmpty() ? FAILED : new JSONArray(mine).toString();
        }
        return FAILED;
    }

    private String login(String mobile) throws JSONException {
        // Accepts only 10-digit numbers whose first digit is 6 to 9; anything else fails before a
        // user is made.
        if (!mobile.matches("[6-9]\\d{9}")) {
            return FAILED;
        }
        User u = null;
        // An existing user is found by mobile, so logging in again keeps the same id, cart and
        // wishlist.
        for (User x : users.values()) {
            if (x.mobile.equals(mobile)) {
                u = x;
            }
        }
        if (u == null) {
            u = new User();
            u.id = "" + (++lastUser);
            u.mobile = mobile;
            users.put(u.id, u);
        }
        // A four-digit OTP from 1000 to 9999, sent in the reply but not stored.
        String otp = "" + (1000 + random.nextInt(9000));
        // olduser only once register has saved a profile; a user who logged in but never
        // registered stays newuser.
        return new JSONArray().put(o("status", u.profile != null ? "olduser" : "newuser", "otp", otp, "user_id", u.id)).toString();
    }

    /**
     * Saves the profile and up to two addresses: an addressid[i] of a kept address changes it,
     * an empty one adds a new address while there are fewer than two.
     */
    private String register(User u, Map<String, String> p) throws JSONException {
        // Needs a first name, and also a first address line when the user has no address yet.
        if (p.getOrDefault("firstname", "").isEmpty() || (u.addresses.isEmpty() && p.getOrDefault("addressline1[0]", "").isEmpty())) {
            return FAILED;
        }
        u.profile = o("user_id", u.id, "firstname", p.get("firstname"), "email", p.getOrDefault("email", ""),
                "mobile1", p.getOrDefault("mobilenumber1", u.mobile), "mobile2", p.getOrDefault("mobilenumber2", ""));
        for (int i = 0; i < 2; i++) {
            // Slots 0 and 1 are read; a slot without an address line is skipped, so an existing
            // address can be left out unchanged.
            if (p.getOrDefault("addressline1[" + i + "]", "").isEmpty()) {
                continue;
            }
            JSONObject ad = address(u, p.get("addressid[" + i + "]"));
            if (ad == null) {
                if (u.addresses.size() >= 2) {
                    continue;
                }
                // Address ids come from one counter for all users, so no two users share one.
                ad = o("id", "" + (++lastAddress));
                u.addresses.add(ad);
            }
            ad.put("addressline1", p.get("addressline1[" + i + "]")).put("district", p.getOrDefault("district[" + i + "]", ""))
                    .put("state", p.getOrDefault("state[" + i + "]", "")).put("pincode", p.getOrDefault("pincode[" + i + "]", ""));
        }
        return new JSONArray().put(o("address", new JSONArray(u.addresses), "profile", new JSONArray().put(u.profile))).toString();
    }

    private String cartSummary(User u) throws JSONException {
        // cart_count is the number of distinct books, total_qty the sum of their quantities.
        return new JSONArray().put(o("status", "success", "cart_count", count(u), "total_price", "" + total(u.cart), "total_qty", "" + quantity(u))).toString();
    }

    private String cart(User u) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, int[]> e : u.cart.entrySet()) {
            JSONObject b = books.get(e.getKey());
            int q = e.getValue()[0];
            // queue_id numbers the lines from 1 in the order they were first added.
            rows.put(o("queue_id", "" + (rows.length() + 1), "item_id", e.getKey(), "title", b.getString("title"), "unitprice", "" + sale(b),
                    "price", "" + sale(b) * q, "quantity", "" + q, "image", cover(e.getKey()), "unitweight", "" + b.getInt("weight"),
                    "weight", "" + b.getInt("weight") * q, "status", b.getInt("stock") > 0 ? "in" : "out", "max_quantity", "" + maxQty(b),
                    "app_url", bookUrl(e.getKey()), "added_date", u.added.get(e.getKey()), "offer_amount", "" + b.getInt("discount")));
        }
        return new JSONArray().put(o("cart_list", rows, "amount_details", new JSONArray().put(o("total_price", "" + total(u.cart),
                "total_qty", "" + quantity(u), "cart_count", count(u))))).toString();
    }

    private String checkout(User u, int total) throws JSONException {
        // Example with free_above 500, charge 50 and cod 30: a total of 450 gives online net 500,
        // and cash on delivery ship 80 and net 530; a total of 500 ships free.
        int ship = ship(total);
        return new JSONArray().put(o("profile", new JSONArray().put(u.profile), "address", new JSONArray(u.addresses),
                "onlinepayment", new JSONArray().put(o("total", "" + total, "ship", "" + ship, "net_amount", "" + (total + ship), "paylink", API + "gateway.php?uid=" + u.id)),
                "cashondelivery", new JSONArray().put(o("total", "" + total, "ship", "" + (ship + shipping("cod")), "net_amount", "" + (total + ship + shipping("cod")))))).toString();
    }

    /**
     * A new order of the user's cart to the given address (else the first), or null if the user
     * has no profile or an empty cart.
     */
    private JSONObject order(User u, String addressId, String paymethod, int extra) throws JSONException {
        JSONObject ad = address(u, addressId);
        // An unknown or missing address id falls back to the user's first address.
        ad = ad != null || u.addresses.isEmpty() ? ad : u.addresses.get(0);
        if (u.profile == null || ad == null || u.cart.isEmpty()) {
            return null;
        }
        JSONArray items = new JSONArray();
        for (Map.Entry<String, int[]> e : u.cart.entrySet()) {
            JSONObject b = books.get(e.getKey());
            items.put(o("id", e.getKey(), "title", b.getString("title"), "thumbnail_image", cover(e.getKey()), "quantity", "" + e.getValue()[0],
                    "price", "" + sale(b) * e.getValue()[0], "app_url", bookUrl(e.getKey())));
        }
        int total = total(u.cart);
        // lastOrder is used even if the order is later dropped or replaced, so order ids can have
        // gaps.
        String id = "BS" + (++lastOrder);
        // amounttopay is the cart total plus shipping plus extra (the cod charge, or 0 online).
        // The status stays Awaiting payment until place() sets it.
        return o("order_id", id, "user_id", u.id, "amounttopay", "" + (total + ship(total) + extra), "paymethod", paymethod, "status", "Awaiting payment",
                "dispatch_number", "", "status_remarks", "Your order will be packed and dispatched soon", "order_at", now("dd-MM-yyyy hh:mm a"),
                "sequenceid", "" + lastOrder, "track_url", "", "address", ad.getString("addressline1") + ", " + ad.getString("district") + ", " + ad.getString("state") + " - " + ad.getString("pincode"),
                "firstname", u.profile.getString("firstname"), "mobile1", u.profile.getString("mobile1"), "invoice_link", SITE + "invoice.php?order=" + id,
                "order_details", items);
    }

    /**
     * Confirms an order with the given steps done, then the pending dispatch and delivery; empties
     * the cart.
     */
    private void place(User u, JSONObject order, String... done) throws JSONException {
        JSONArray steps = new JSONArray();
        for (String s : done) {
            // Each done step is stamped now and confirmed; dispatch and delivery follow as pending
            // steps.
            steps.put(o("msg", s, "at", now("dd-MM-yyyy hh:mm a"), "isconformed", "1"));
        }
        steps.put(o("msg", "Dispatched", "at", "Pending", "isconformed", "0")).put(o("msg", "Delivered", "at", "Pending", "isconformed", "0"));
        order.put("status", "Order placed").put("status_timeline", steps);
        // The order is stored before the cart is cleared, and it holds its own item rows, so
        // clearing does not change it.
        orders.put(order.getString("order_id"), order);
        u.cart.clear();
    }

    // ---- payment

    /**
     * pgRedirect_site.php: a pending online order of the cart, replacing any earlier one.
     */
    String payRedirect(Map<String, String> p) throws JSONException {
        JSONObject order = pendingOrder(p.get("uid"), p.get("uaid"));
        // A failure here uses the key result, not status as elsewhere.
        return order == null ? "[{\"result\":\"failed\"}]" : new JSONArray().put(o("status", "success", "ORDER_ID", order.getString("order_id"),
                "responceurl", API + "payresponse.php", "pay", order.getString("amounttopay"))).toString();
    }

    private JSONObject pendingOrder(String uid, String addressId) throws JSONException {
        User u = users.get(uid);
        JSONObject order = u == null ? null : order(u, addressId, "Online payment", 0);
        if (order != null) {
            // Drops the user's earlier pending order first, so one user never has two waiting.
            pending.values().removeIf(o -> o.optString("user_id").equals(uid));
            pending.put(order.getString("order_id"), order);
        }
        return order;
    }

    /**
     * The gateway page (paylink): pays the user's pending order, made here if there is none.
     */
    String gateway(Map<String, String> p) throws JSONException {
        JSONObject order = null;
        // Takes this user's pending order; since each user has at most one, the last match is the
        // only one.
        for (JSONObject o : pending.values()) {
            order = o.getString("user_id").equals(p.get("uid")) ? o : order;
        }
        // Without one, builds it from the cart and the uaid address, as pgRedirect_site.php does.
        order = order != null ? order : pendingOrder(p.get("uid"), p.get("uaid"));
        if (order == null) {
            return page("Payment", "<p>Your cart is empty.</p>", "view_cart");
        }
        // The form posts to payresponse.php with the order id and amount as hidden fields; Pay and
        // Cancel differ only in the STATUS value they send.
        String f = "<form method=\"post\" action=\"" + API + "payresponse.php\">"
                + hidden("ORDERID", order.getString("order_id")) + hidden("TXNID", "TX" + System.currentTimeMillis())
                + hidden("TXNAMOUNT", order.getString("amounttopay")) + hidden("CURRENCY", "INR") + hidden("RESPMSG", "Txn completed")
                + "<p>Order " + order.getString("order_id") + ": &#8377; " + order.getString("amounttopay") + "</p>"
                + "<p><select name=\"PAYMENTMODE\"><option value=\"CC\">Card</option><option value=\"NB\">Net banking</option></select></p>"
                + "<p><button name=\"STATUS\" value=\"TXN_SUCCESS\">Pay</button> <button name=\"STATUS\" value=\"TXN_FAILURE\">Cancel</button></p></form>";
        return page("Payment", f, null);
    }

    /**
     * payresponse.php (responceurl): a successful payment of the whole amount places the pending
     * order; anything else drops it and keeps the cart.
     */
    String payResponse(Map<String, String> p) throws JSONException {
        // The pending order is removed before the checks, so every reply uses it up and a repeated
        // post with the same id fails.
        JSONObject order = pending.remove(p.getOrDefault("ORDERID", ""));
        // TXNAMOUNT must equal amounttopay as the same string, so 530 matches but 530.00 does not.
        if (order == null || !"TXN_SUCCESS".equals(p.get("STATUS")) || !order.getString("amounttopay").equals(p.get("TXNAMOUNT"))) {
            return page("Payment not completed", "<p>Your payment was not completed. Your cart is kept.</p>", "view_cart");
        }
        order.put("paymethod", "Online payment (" + p.getOrDefault("PAYMENTMODE", "") + ")");
        // The user is found because load, the only place that clears users, also clears pending.
        place(users.get(order.getString("user_id")), order, "Order placed", "Payment received");
        return page("Payment successful", "<p>Thank you. Order " + order.getString("order_id") + " is placed.</p>", "my_orders");
    }

    // ---- web pages

    /**
     * page.php?id=...: a side-menu page, or null if unknown.
     */
    String sitePage(String id) throws JSONException {
        JSONObject pg = find("pages", id);
        // The page html from the catalog is inserted without escaping; only the title is escaped.
        return pg == null ? null : page(pg.getString("title"), pg.getString("html"), null);
    }

    /**
     * invoice.php?order=...: the invoice of a placed order, or null if unknown.
     */
    String invoice(String id) throws JSONException {
        JSONObject o = orders.get(id);
        if (o == null) {
            return null;
        }
        StringBuilder t = new StringBuilder("<p>Order " + id + ", " + o.getString("order_at") + "<br>" + esc(o.getString("firstname")) + ", "
                + esc(o.getString("address")) + "</p><table border=\"1\"><tr><th>Book</th><th>Qty</th><th>Price</th></tr>");
        int sum = 0;
        for (JSONObject i : list(o.getJSONArray("order_details"))) {
            t.append("<tr><td>").append(esc(i.getString("title"))).append("</td><td>").append(i.getString("quantity")).append("</td><td>").append(i.getString("price")).append("</td></tr>");
            // Shipping is derived as amounttopay minus the item prices, so it includes any cod
            // charge. Example: items 200 and 250 with amounttopay 530 show shipping 80.
            sum += number(i.getString("price"));
        }
        t.append("<tr><td colspan=\"2\">Shipping</td><td>").append(number(o.getString("amounttopay")) - sum).append("</td></tr><tr><th colspan=\"2\">Total</th><th>")
                .append(o.getString("amounttopay")).append("</th></tr></table><p>").append(esc(o.getString("paymethod"))).append("</p>");
        return page("Invoice", t.toString(), null);
    }

    /**
     * An HTML page; with a target, its script sends the app there (Android.showToast).
     */
    private static String page(String title, String body, String target) {
        // With a target, the script calls Android.showToast with it after 2 seconds or on
        // Continue; in a page without an Android object nothing happens.
        String go = target == null ? "" : "<p><button onclick=\"go()\">Continue</button></p><script>function go(){if(window.Android)Android.showToast('"
                + target + "');}setTimeout(go,2000);</script>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + go + "</body></html>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">";
    }

    private static String esc(String s) {
        // Ampersands are replaced first, so the entities added after them are not escaped twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers

    private static String bookUrl(String id) {
        return SITE + "book.php?id=" + id + "&src=app&view=single";
    }

    private static String listUrl(String query) {
        // The caller's query comes first and src and view are appended, so the query must not be
        // empty.
        return SITE + "books.php?" + query + "&src=app&view=grid";
    }

    private static String cover(String id) {
        return IMG + "cover/" + id + "-1.png";
    }

    private static int sale(JSONObject b) throws JSONException {
        // Integer arithmetic rounds the discount down. Example: price 199 and discount 15 give
        // 199*15/100 = 29, so the sale price is 170.
        return b.getInt("price") - b.getInt("price") * b.getInt("discount") / 100;
    }

    private static int maxQty(JSONObject b) throws JSONException {
        // At most 5 copies per line and never more than the stock; stock 0 gives 0, so every
        // quantity of that book fails.
        return Math.min(5, b.getInt("stock"));
    }

    private int total(Map<String, int[]> cart) throws JSONException {
        int t = 0;
        for (Map.Entry<String, int[]> e : cart.entrySet()) {
            // Uses the sale price of each line; every cart id must still be a catalog book.
            t += sale(books.get(e.getKey())) * e.getValue()[0];
        }
        return t;
    }

    private static int quantity(User u) {
        int q = 0;
        for (int[] line : u.cart.values()) {
            q += line[0];
        }
        return q;
    }

    private static String count(User u) {
        // Counts distinct books, not copies; no user counts as 0.
        return u == null ? "0" : "" + u.cart.size();
    }

    private int shipping(String key) throws JSONException {
        return catalog.getJSONObject("shipping").getInt(key);
    }

    private int ship(int total) throws JSONException {
        // Shipping is free from free_above upward, the limit included.
        return total >= shipping("free_above") ? 0 : shipping("charge");
    }

    private static JSONObject address(User u, String id) throws JSONException {
        for (JSONObject a : u.addresses) {
            if (a.getString("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Linear search by id; null when the id is absent.
     */
    private JSONObject find(String key, String id) throws JSONException {
        for (JSONObject o : list(key)) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private String name(String key, String id) throws JSONException {
        return find(key, id).getString("name");
    }

    private List<JSONObject> list(String key) throws JSONException {
        return list(catalog.getJSONArray(key));
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getString(i));
        }
        return l;
    }

    /**
     * The key=value pairs of a query string; segments without "=" are skipped.
     */
    static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            // eq > 0 also skips a pair with an empty key such as =x; a repeated key keeps its last
            // value.
            if (eq > 0) {
                // URLDecoder turns + into a space and decodes percent escapes as UTF-8.
                m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static int number(String s) {
        try {
            // A missing value gives 0 (the first page); a non-number gives -1, which callers treat
            // as invalid.
            return Integer.parseInt(s == null ? "0" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now(String format) {
        // The English locale fixes the month and AM/PM text whatever the machine's locale is.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }

    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        // Arguments alternate key and value; keys must be Strings, and an odd count runs past the
        // end and throws.
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }
}
