package dev.galtevik.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * LuckPermsData: live data backing the LuckPerms ranks manager.
 *
 * <p>A thin cache of the last reply seen for each query.
 */
public final class LuckPermsData {

    /** One group as listed in the overview. */
    public record Group(String name, String display, int weight, @Nullable String prefix,
                        @Nullable String suffix, boolean manageable) {
    }

    /** One track and its groups in order. */
    public record Track(String name, List<String> groups) {
    }

    /** One membership as it stands for a user. */
    public record UserGroup(String group, long expiry, String context) {
    }

    /** The result of a user lookup. */
    public record UserRanks(
            UUID uuid,
            String name,
            String primary,
            List<UserGroup> groups
    ) {
    }

    /** One node as it stands on a group. */
    public record Permission(String node, boolean value, long expiry, String context) {
    }

    /** The result of a group inspection. */
    public record GroupDetail(
            String name,
            String display,
            int weight,
            String prefix,
            String suffix,
            List<String> parents,
            List<Permission> permissions,
            /** Number of nodes held in total. */
            int permissionCount,
            /** Number of members. */
            int members,
            /** Member names as sent by the server. */
            List<String> memberNames
    ) {
    }

    /**
     * These start as empty lists rather than null, so screens can iterate them before the first
     * overview arrives.
     */
    private static List<Group> groups = List.of();
    private static List<Track> tracks = List.of();
    private static boolean full;
    private static int ownWeight;
    /**
     * Only the most recent user and group replies are held. Each new reply replaces the previous
     * one, so the accessors check whose data it is.
     */
    private static @Nullable UserRanks user;
    private static @Nullable GroupDetail group;

    private LuckPermsData() {
    }

    /** Clears all cached data. */
    static void reset() {
        groups = List.of();
        tracks = List.of();
        full = false;
        ownWeight = 0;
        user = null;
        group = null;
    }

    /** Applies an inbound frame. Returns whether this class cared about it. */
    static boolean handle(String type, JsonObject msg) {
        switch (type) {
            case "lp_groups" -> {
                // Both full and ownWeight are replaced by every overview, alongside the groups and
                // tracks.
                full = GalteVikServer.bool(msg, "full");
                ownWeight = (int) GalteVikServer.num(msg, "ownWeight");
                var list = new ArrayList<Group>();
                for (JsonElement e : msg.getAsJsonArray("groups")) {
                    var o = e.getAsJsonObject();
                    list.add(new Group(
                            GalteVikServer.str(o, "name"),
                            GalteVikServer.str(o, "display"),
                            (int) GalteVikServer.num(o, "weight"),
                            GalteVikServer.opt(o, "prefix"),
                            GalteVikServer.opt(o, "suffix"),
                            GalteVikServer.bool(o, "manageable")
                    ));
                }
                // The list is swapped wholesale, so a reader still holding the old list sees a
                // consistent snapshot.
                groups = List.copyOf(list);

                var t = new ArrayList<Track>();
                for (JsonElement e : msg.getAsJsonArray("tracks")) {
                    var o = e.getAsJsonObject();
                    var g = new ArrayList<String>();
                    // Group order follows the array order, which is the track's order.
                    o.getAsJsonArray("groups").forEach(x -> g.add(x.getAsString()));
                    t.add(new Track(GalteVikServer.str(o, "name"), List.copyOf(g)));
                }
                tracks = List.copyOf(t);
            }
            case "lp_user" -> {
                var gs = new ArrayList<UserGroup>();
                for (JsonElement e : msg.getAsJsonArray("groups")) {
                    var o = e.getAsJsonObject();
                    gs.add(new UserGroup(
                            GalteVikServer.str(o, "group"),
                            GalteVikServer.num(o, "expiry"),
                            GalteVikServer.str(o, "context")
                    ));
                }
                // UUID.fromString throws on a malformed uuid before the assignment, so the
                // previous user stays cached in that case.
                user = new UserRanks(
                        UUID.fromString(GalteVikServer.str(msg, "uuid")),
                        GalteVikServer.str(msg, "name"),
                        GalteVikServer.str(msg, "primary"),
                        List.copyOf(gs)
                );
            }
            case "lp_group" -> {
                var parents = new ArrayList<String>();
                msg.getAsJsonArray("parents").forEach(x -> parents.add(x.getAsString()));
                var perms = new ArrayList<Permission>();
                for (JsonElement e : msg.getAsJsonArray("permissions")) {
                    var o = e.getAsJsonObject();
                    perms.add(new Permission(
                            GalteVikServer.str(o, "node"),
                            GalteVikServer.bool(o, "value"),
                            GalteVikServer.num(o, "expiry"),
                            GalteVikServer.str(o, "context")
                    ));
                }
                var members = new ArrayList<String>();
                // The member names are optional. When they are absent or not an array, the list is
                // empty. The members count is read separately, so it can differ from the number of
                // names.
                if (msg.get("memberNames") instanceof JsonArray arr) {
                    arr.forEach(x -> members.add(x.getAsString()));
                }
                group = new GroupDetail(
                        GalteVikServer.str(msg, "name"),
                        GalteVikServer.str(msg, "display"),
                        (int) GalteVikServer.num(msg, "weight"),
                        GalteVikServer.str(msg, "prefix"),
                        GalteVikServer.str(msg, "suffix"),
                        List.copyOf(parents),
                        List.copyOf(perms),
                        (int) GalteVikServer.num(msg, "permissionCount"),
                        (int) GalteVikServer.num(msg, "members"),
                        List.copyOf(members)
                );
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    public static List<Group> groups() {
        return groups;
    }

    public static List<Track> tracks() {
        return tracks;
    }

    /** The {@code full} flag from the last group overview. */
    public static boolean full() {
        return full;
    }

    /** The own weight reported with the last group overview. */
    public static int ownWeight() {
        return ownWeight;
    }

    /** The user cache, but only when it holds {@code uuid}. */
    public static @Nullable UserRanks user(UUID uuid) {
        // A reply for another user still replaces the cache. This check keeps a screen for one
        // uuid from showing another user's ranks.
        return user != null && user.uuid().equals(uuid) ? user : null;
    }

    /** The group cache, but only when it holds {@code name}. */
    public static @Nullable GroupDetail group(String name) {
        // The name must match exactly, so a reply for a different group reads as nothing cached.
        return group != null && group.name().equals(name) ? group : null;
    }

    /**
     * Finds a group in the overview by name.
     *
     * @param name LuckPerms group name, matched exactly
     * @return the cached entry, or null when no such group is in the overview
     */
    public static @Nullable Group find(String name) {
        // This is a linear scan over the overview, and the first entry with a matching name wins.
        for (Group g : groups) {
            if (g.name().equals(name)) {
                return g;
            }
        }
        return null;
    }

    // ============================================================== requests

    private static JsonObject msg(String type) {
        var o = new JsonObject();
        o.addProperty("t", type);
        return o;
    }

    public static void requestGroups() {
        GalteVikServer.sendRaw(msg("lp_groups"));
    }

    public static void requestUser(UUID uuid) {
        var o = msg("lp_user");
        o.addProperty("uuid", uuid.toString());
        GalteVikServer.sendRaw(o);
    }

    public static void requestGroup(String name) {
        var o = msg("lp_group");
        o.addProperty("name", name);
        GalteVikServer.sendRaw(o);
    }

    /** Requests a membership change for a user. */
    public static void userAction(UUID uuid, String action, String group, String duration, String world) {
        var o = msg("lp_user_action");
        o.addProperty("uuid", uuid.toString());
        o.addProperty("action", action);
        o.addProperty("group", group);
        o.addProperty("duration", duration);
        o.addProperty("world", world);
        GalteVikServer.sendRaw(o);
    }

    /** Requests a track action for a user. */
    public static void track(UUID uuid, String track, String action) {
        var o = msg("lp_track");
        o.addProperty("uuid", uuid.toString());
        o.addProperty("track", track);
        o.addProperty("action", action);
        GalteVikServer.sendRaw(o);
    }

    /** Requests a change to a group; {@code value} is only sent when not null. */
    public static void groupAction(String group, String action, String node, @Nullable Boolean value,
                                   String duration, String text, int number) {
        var o = msg("lp_group_action");
        o.addProperty("name", group);
        o.addProperty("action", action);
        o.addProperty("node", node);
        // A null value leaves the key out entirely, which differs from sending false.
        if (value != null) {
            o.addProperty("value", value);
        }
        o.addProperty("duration", duration);
        o.addProperty("text", text);
        // The text and number are always sent, whatever the action.
        o.addProperty("number", number);
        GalteVikServer.sendRaw(o);
    }
}
