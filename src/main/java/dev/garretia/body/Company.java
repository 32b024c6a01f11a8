package dev.garretia.body;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Groups travellers into companies that share one frame, merging companies that come close, parting
 * those that spread apart, and shifting groups back toward their anchors in the real frame.
 */
public final class Company {
    /** Within this planet distance, two companies with the same up merge. */
    public static final double JOIN = 96;
    /** Past this planet distance between links, a company splits. */
    public static final double PART = 128;

    /** How near in planet space travellers count as seeing each other. */
    private static final double SEE = 480;
    /** How far apart in real space two meeting companies may be before one is moved. */
    private static final double APART = 128;
    /** How far a group may drift sideways from its anchor before it is shifted back. */
    private static final double DRIFT = 256;
    /** How far a group may drift vertically from its anchor before it is shifted back. */
    private static final double DRIFT_UP = 16384;

    /** The anchor lattice: slots per row and blocks between slots. */
    private static final int ANCHORS = 64, SPACING = 4096;
    /** Ups closer than this angle count as the same. */
    private static final double SAME_UP = Math.toRadians(0.5);
    /** The most a frame is turned toward another company's up in one tick. */
    private static final double EASE = Math.toRadians(1.0);

    /** Each player's company id; equal ids are one company. */
    private final Map<UUID, Integer> companies = new HashMap<>();
    /** Where each traveller's group is kept in the real frame, or null for none. */
    private final Function<UUID, Vec3> anchors;
    /**
     * The last company id handed out. It only counts up, so no id is handed out twice by this
     * object.
     */
    private int last;

    public Company(Function<UUID, Vec3> anchors) {
        this.anchors = anchors;
    }

    /** A player's anchor: a slot on a lattice picked from a hash of the id. */
    public static Vec3 anchor(UUID id) {
        // Only the top 12 bits of the mixed hash are kept, giving a slot from 0 to 4095, one for
        // each cell of the 64 by 64 lattice. Different ids may share a slot.
        long h = (id.getMostSignificantBits() ^ id.getLeastSignificantBits()) * -0x61c8864680b583ebL;
        int slot = (int) (h >>> 52);
        // Columns and rows are centred on zero. For example, slot 65 is column 1, row 1, which
        // gives x = z = (1 - 32) * 4096 = -126976 at height 65536.
        return new Vec3(((slot % ANCHORS) - ANCHORS / 2d) * SPACING, 1 << 16,
                ((slot / ANCHORS) - ANCHORS / 2d) * SPACING);
    }

    /** The company a player is in, if known. */
    @Nullable
    public Integer of(UUID id) {
        return companies.get(id);
    }

    /** A traveller's real position and the frame it is read in. */
    public record Traveller(Vec3 real, Frame frame) {
        Vector3d place() { return frame.toPlanet(real); }
    }

    /** A traveller's correction: the new frame, the new real position, whether it moved, and the yaw
        to turn by. */
    public record Change(Frame frame, Vec3 real, boolean moved, float yawBy) {}

    /** Forgets a player's company. */
    public void forget(UUID id) {
        companies.remove(id);
    }

    /** The companies among these travellers; players no longer present are dropped and new ones get a
        company of their own. */
    public Map<Integer, List<UUID>> companies(Map<UUID, Traveller> travellers) {
        // Players missing from this tick lose their company, so they get a new id if they return.
        companies.keySet().retainAll(travellers.keySet());
        // A TreeMap returns companies in ascending id order, so the pairing in tick is repeatable.
        Map<Integer, List<UUID>> out = new TreeMap<>();
        for (UUID id : travellers.keySet()) {
            // A new player's id goes past every id handed out before.
            out.computeIfAbsent(companies.computeIfAbsent(id, k -> ++last), k -> new ArrayList<>()).add(id);
        }
        return out;
    }

    /** The mean real position of the members. */
    public static Vec3 middle(Collection<Traveller> members) {
        Vec3 sum = Vec3.f_82478_;
        for (Traveller t : members) sum = sum.m_82549_(t.real());
        // Needs at least one member: with none the sum is divided by zero.
        return sum.m_82490_(1.0 / members.size());
    }

    /**
     * One step for all travellers at once: parts spread-out companies, lets each pair of companies
     * meet, then shifts groups back toward their anchors. Returns the changes made.
     */
    public Map<UUID, Change> tick(Map<UUID, Traveller> before) {
        // Works on a copy so the caller's map is left alone. The insertion order keeps the order
        // changes are recorded in stable.
        Map<UUID, Traveller> now = new LinkedHashMap<>(before);
        Map<UUID, Change> changes = new LinkedHashMap<>();
        // Split companies that have spread apart before any meet.
        part(now);
        // The ids are taken once, but the groups are read again for every pair, because a merge in
        // an earlier pair can empty a company. Emptied companies come back null and are skipped.
        List<Integer> ids = new ArrayList<>(companies(now).keySet());
        for (int i = 0; i < ids.size(); i++)
            for (int j = i + 1; j < ids.size(); j++) {
                Map<Integer, List<UUID>> groups = companies(now);
                List<UUID> first = groups.get(ids.get(i)), second = groups.get(ids.get(j));
                if (first == null || second == null) continue;
                // The larger company keeps its frame. On a tie, the company with the lower id
                // counts as larger.
                boolean swap = second.size() > first.size();
                meet(now, changes, swap ? second : first, swap ? first : second);
            }
        shiftBack(now, changes);
        return changes;
    }

    /** Splits each company into chains of members linked within {@link #PART}; all but the largest
        chain get new companies. */
    private void part(Map<UUID, Traveller> now) {
        for (List<UUID> members : companies(now).values()) {
            List<UUID> left = new ArrayList<>(members);
            List<List<UUID>> chains = new ArrayList<>();
            while (!left.isEmpty()) { // divide into chains at any link this wide
                List<UUID> chain = new ArrayList<>(List.of(left.remove(0)));
                // The chain collects every member reachable through steps of at most PART in
                // planet space, not only those near the first.
                for (int i = 0; i < chain.size(); i++) { // walk the current list: it grows with every link
                    Vector3d from = now.get(chain.get(i)).place();
                    // Iterates over a copy so that removing from left inside the loop is allowed.
                    for (UUID id : List.copyOf(left))
                        if (now.get(id).place().distance(from) <= PART) {
                            left.remove(id);
                            chain.add(id);
                        }
                }
                chains.add(chain);
            }
            // Biggest keeps the company, the rest go out on their own.
            chains.sort((x, y) -> y.size() - x.size());
            // Every company has at least one member, so there is always a first chain. The sort is
            // stable, so on a tie the chain holding the first member keeps the company id.
            for (List<UUID> chain : chains.subList(1, chains.size())) {
                int own = ++last;
                for (UUID id : chain) companies.put(id, own);
            }
        }
    }

    /** Groups travellers linked within {@link #SEE} and moves each group that has drifted too far from
        its anchor back onto it, keeping every member's planet place. */
    private void shiftBack(Map<UUID, Traveller> now, Map<UUID, Change> changes) {
        List<UUID> left = new ArrayList<>(now.keySet());
        while (!left.isEmpty()) {
            List<UUID> group = new ArrayList<>(List.of(left.remove(0)));
            for (int i = 0; i < group.size(); i++) {
                Vector3d from = now.get(group.get(i)).place();
                for (UUID id : List.copyOf(left))
                    if (now.get(id).place().distance(from) <= SEE) {
                        left.remove(id);
                        group.add(id);
                    }
            }
            // Members whose own anchors differ are still moved as one group, all to this single
            // anchor.
            Vec3 anchor = anchors.apply(group.get(0)); // the first member's anchor stands for the group
            if (anchor == null) continue;
            Vec3 by = anchor.m_82546_(middle(group.stream().map(now::get).toList()));
            // Sideways and vertical drift are checked separately. The group moves only when one of
            // them passes its limit.
            if (Math.hypot(by.f_82479_, by.f_82481_) <= DRIFT && Math.abs(by.f_82480_) <= DRIFT_UP) continue;
            for (UUID id : group) {
                Traveller t = now.get(id);
                // The turn is the same and the planet place is kept, so only the real position
                // shifts. Nothing in planet space appears to move.
                change(now, changes, id, Frame.keeping(t.place(), t.real().m_82549_(by), t.frame().turn()),
                        t.real().m_82549_(by), 0.0f);
            }
        }
    }

    /** Two companies within sight of each other: close ones with the same up merge into the larger's
        frame; close ones with different ups have the smaller's frame eased toward the larger's up; and
        the smaller is moved so it stands where the larger's frame would show it, unless that is within
        {@link #APART}. */
    private void meet(Map<UUID, Traveller> now, Map<UUID, Change> changes, List<UUID> larger, List<UUID> smaller) {
        double nearest = Double.POSITIVE_INFINITY;
        for (UUID x : larger)
            for (UUID y : smaller) nearest = Math.min(nearest, now.get(x).place().distance(now.get(y).place()));
        if (nearest > SEE) return;
        // Members of a company share one frame, so the first member's frame stands for the whole
        // company.
        Frame to = now.get(larger.get(0)).frame();
        Frame from = now.get(smaller.get(0)).frame();
        Vector3d up = to.dirToPlanet(new Vec3(0, 1, 0));
        Vec3 middle = middle(smaller.stream().map(now::get).toList());
        if (nearest < JOIN) {
            if (from.dirToPlanet(new Vec3(0, 1, 0)).angle(up) < SAME_UP) {
                // Same up: the smaller company joins the larger and takes its frame, turning by the
                // yaw between the two frames.
                int company = companies.get(larger.get(0));
                float yawBy = yawBy(from, to);
                for (UUID id : smaller) {
                    companies.put(id, company);
                    // The planet place is kept while the frame changes, so only the real position
                    // is worked out again.
                    change(now, changes, id, to, to.toReal(now.get(id).place()), yawBy);
                }
                return;
            }
            // Different ups: turn the smaller's frame toward the larger's up, a step per tick.
            Frame eased = Turning.toward(from, middle, up, 0.0, EASE);
            for (UUID id : smaller) change(now, changes, id, eased, now.get(id).real(), 0.0f);
            // The move below is then measured with the eased frame.
            from = eased;
        }
        // The shift is the difference between where the larger's frame would put the smaller's
        // middle and where that middle is now.
        Vec3 by = to.toReal(from.toPlanet(middle)).m_82546_(middle);
        if (by.m_82553_() <= APART) return;
        // One real shift for every member, with the same turn, keeps each member's planet place.
        // The new frame is fitted only at the middle.
        Frame moved = Frame.keeping(from.toPlanet(middle), middle.m_82549_(by), from.turn());
        for (UUID id : smaller) change(now, changes, id, moved, now.get(id).real().m_82549_(by), 0.0f);
    }

    /** Records a change for a traveller, folding it into any earlier change this step, and updates the
        traveller's current state. */
    private static void change(Map<UUID, Traveller> now, Map<UUID, Change> changes, UUID id,
                               Frame frame, Vec3 real, float yawBy) {
        Change earlier = changes.get(id);
        Traveller was = now.get(id);
        // Changes below 1e-6 blocks of distance or 1e-4 degrees of yaw do not count as a move.
        boolean moved = real.m_82554_(was.real()) > 1e-6 || Math.abs(yawBy) > 1e-4f;
        // Nothing is recorded when nothing changed and there is no earlier change to keep.
        if (!moved && frame.equals(was.frame()) && earlier == null) return;
        // Within one tick, once a traveller has moved it stays marked as moved, and the yaw turns
        // add up.
        changes.put(id, new Change(frame, real,
                moved || earlier != null && earlier.moved(),
                yawBy + (earlier != null ? earlier.yawBy() : 0.0f)));
        // Later steps in the same tick see this state, not the original one.
        now.put(id, new Traveller(real, frame));
    }

    /** The yaw between two frames: where the old frame's south faces, carried through the new one. */
    private static float yawBy(Frame from, Frame to) {
        Vec3 south = to.dirToReal(from.dirToPlanet(new Vec3(0, 0, 1)));
        // Uses the same yaw convention as Across, where yaw 0 faces +z.
        return Mth.m_14177_((float) Math.toDegrees(Math.atan2(-south.f_82479_, south.f_82481_)));
    }
}
