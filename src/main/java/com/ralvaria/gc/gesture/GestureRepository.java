/*
 * Keeps one shared, ordered list of user gestures and stores it as JSON strings in the "gestures"
 * string set of the "gestures" SharedPreferences. getInstance creates the singleton under a lock
 * and loads the list once. The load either parses and sorts the stored entries and then runs a
 * one-time legacy import, or seeds a default set chosen by S Pen mode. The list is split by type
 * into swipe (PATH) and graphical sublists. Swipe collision flags and the graphical recognizer are
 * rebuilt lazily after dirty flags are set. Reordering only marks the order dirty; saveReorder
 * renumbers the gestures and persists them.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pattern;
import com.ralvaria.gc.trigger.TriggerManager;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GestureRepository {

    static final String TAG = "GestureControl";

    private static GestureRepository instance = null;
    private static final Lock INSTANCE_LOCK = new ReentrantLock();
    private static final String SEPARATOR = "|";
    /**
     * Master list in user order; every save, reorder and sublist rebuild works from it.
     */
    private List<Gesture> customGestures = new ArrayList<Gesture>();
    /**
     * Copy-on-write sublists give iterators a snapshot, so a caller iterating while initSubLists
     * clears and refills them does not get a ConcurrentModificationException.
     */
    private List<CustomGesture> customSwipeGestures = new CopyOnWriteArrayList<CustomGesture>();
    private List<CustomGesture> customGraphicalGestures = new CopyOnWriteArrayList<CustomGesture>();
    /**
     * Set once the first load attempt runs, so later getInstance calls skip loading.
     */
    private boolean loaded;
    /**
     * Set by move, swapItems and the seeding paths; saveReorder only renumbers and saves while it
     * is true.
     */
    private boolean dirtyOrder = false;
    /**
     * When true, the next getCustomSwipeGestures call recomputes the collision and strict-mode
     * flags of every swipe gesture.
     */
    private boolean dirtyCollision = false;
    /**
     * Built lazily from the graphical sublist; null means it must be rebuilt.
     */
    private ContinuousGestureRecognizer graphicalGesturesRecognizer;

    private GestureRepository(Context context) {
        this.dirtyCollision = true;
    }

    /**
     * Reads legacy entries shaped "name|enabled|borderRequired" and applies them to the matching
     * default gesture instance in the map. The name is resolved as a class in DefaultGesture's
     * package, so "HomeGesture|true|false" enables HomeGesture with no border needed. An entry
     * that is short, names an unknown class or has no instance in the map is skipped; any
     * exception is logged and the loop goes on.
     */
    private void applyLegacyGestureParameters(Context context,
                                              Map<Class<? extends DefaultGesture>, DefaultGesture> list) {
        PropertiesRepository prefs = PropertiesRepository
                .getInstance(context);
        Set<String> set = prefs.getDefaultGesturesParameters(context);
        if (set != null) {
            for (String string : set) {
                try {
                    // The separator is escaped because split takes a regex and "|" alone means
                    // alternation.
                    String[] parameters = string.split("\\" + SEPARATOR);
                    String name = parameters[0];
                    boolean enabled = Boolean.parseBoolean(parameters[1]);
                    boolean borderRequired = Boolean.parseBoolean(parameters[2]);
                    Class<? extends DefaultGesture> cls = (Class<? extends DefaultGesture>) Class
                            .forName(DefaultGesture.class.getPackage().getName()
                                    + "." + name);
                    DefaultGesture g = list.get(cls);
                    if (g != null) {
                        g.setEnabled(enabled);
                        g.setBorderRequired(borderRequired);
                    }
                } catch (Exception e) {
                    SLF.e("GestureRepository.applyDefaultGestureParameters", e);
                }
            }
        }
    }

    /**
     * Runs only until the "legacy_imported" flag is stored. It builds the old default gestures for
     * the current mode, applies the legacy parameters, and appends either the multitouch or the
     * singletouch set as the preference chooses. It then saves through saveReorder and sets the
     * flag so the import does not repeat.
     */
    private void importLegacyGestures(Context context) {
        SharedPreferences settings = context.getSharedPreferences("gestures",
                0);
        boolean done = settings.getBoolean("legacy_imported", false);
        if (!done) {
            Map<Class<? extends DefaultGesture>, DefaultGesture> list = new HashMap<Class<? extends DefaultGesture>, DefaultGesture>();
            List<DefaultGesture> multitouch = new ArrayList<DefaultGesture>();
            List<DefaultGesture> singletouch = new ArrayList<DefaultGesture>();
            if (VersionUtil.isSpenMode(context)) {
                singletouch.add(new PauseSpenGesture());
                singletouch.add(new LaunchPadSpenGesture());
                singletouch.add(new PrevAppSpenGesture());
                singletouch.add(new NextAppSpenGesture());
                singletouch.add(new HomeSpenGesture());
                singletouch.add(new BackSpenGesture());
                singletouch.add(new MenuSpenGesture());
                singletouch.add(new ScreenshotSpenGesture());
                singletouch.add(new DisableTouchSpenGesture());
            } else {
                multitouch.add(new PrevAppGesture());
                multitouch.add(new NextAppGesture());
                multitouch.add(new AltTabGesture());
                multitouch.add(new BarGesture());
                multitouch.add(new BackGesture());
                multitouch.add(new ScreenOffGesture());
                multitouch.add(new HomeGesture());
                multitouch.add(new LaunchPadGesture());
                multitouch.add(new BottomPadGesture());
                singletouch.add(new AltTabSingletouchGesture());
                singletouch.add(new ScreenOffSingletouchGesture());
                singletouch.add(new BarSingletouchGesture());
                singletouch.add(new BackSingletouchGesture());
                singletouch.add(new HomeSingletouchGesture());
                singletouch.add(new LaunchPadSingletouchGesture());
                singletouch.add(new BottomPadSingletouchGesture());
            }
            for (DefaultGesture g : multitouch)
                list.put(g.getClass(), g);
            for (DefaultGesture g : singletouch)
                list.put(g.getClass(), g);
            applyLegacyGestureParameters(context, list);
            List<DefaultGesture> defaultGestures = PropertiesRepository
                    .getInstance(context).getDefaultGesturesMultitouch(context) ? multitouch
                    : singletouch;
            for (DefaultGesture g : defaultGestures) {
                customGestures.add(g);
            }
            // Forcing the flag makes saveReorder renumber the appended gestures and write the
            // whole list.
            dirtyOrder = true;
            saveReorder(context);
            settings.edit().putBoolean("legacy_imported",true).commit();
        }
    }

    /**
     * Loads once. Stored JSON entries are parsed, and bad ones are logged and dropped. A missing
     * set seeds the defaults and marks the legacy import as done, since there is nothing to
     * import. Both paths then invalidate triggers, collisions and the recognizer, and rebuild the
     * sublists.
     */
    private void loadCustomGestures(Context context) {
        if (!loaded) {
            SharedPreferences settings = context.getSharedPreferences(
                    "gestures", 0);
            Set<String> set = settings.getStringSet("gestures", null);
            if (set != null) {
                // loaded is set before parsing, so a failure inside the loop cannot cause a reload
                // on the next getInstance call.
                customGestures.clear();
                loaded = true;
                for (String s : set) {
                    try {
                        Gesture gesture = GestureParser.fromJson(context, s);
                        if (gesture != null)
                            customGestures.add(gesture);
                    } catch (Exception e) {
                        SLF.e("Loading json gesture", e);
                    }
                }
                // A string set has no order, so the saved order field restores the user's
                // ordering.
                Collections.sort(customGestures, new Comparator<Gesture>() {
                    @Override
                    public int compare(Gesture g1, Gesture g2) {
                        return g1.getOrder() - g2.getOrder();
                    }

                });
                // Called after sorting so the imported gestures are appended after the stored
                // ones.
                importLegacyGestures(context);
            } else {
                loaded = true;
                if (VersionUtil.isSpenMode(context)) {
                    customGestures.add(new PauseSpenGesture());
                    customGestures.add(new RecentSpenGesture());
                    customGestures.add(new LaunchPadSpenGesture());
                    customGestures.add(new PrevAppSpenGesture());
                    customGestures.add(new NextAppSpenGesture());
                    customGestures.add(new HomeSpenGesture());
                    customGestures.add(new BackSpenGesture());
                    customGestures.add(new MenuSpenGesture());
                    customGestures.add(new ScreenshotSpenGesture());
                    customGestures.add(new DisableTouchSpenGesture());
                } else {
                    customGestures.add(new HomeGesture());
                    customGestures.add(new BackGesture());
                    customGestures.add(new LaunchPadGesture());
                    customGestures.add(new PrevAppGesture());
                    customGestures.add(new NextAppGesture());
                    customGestures.add(new ScreenOffGesture());
                }
                dirtyOrder = true;
                saveReorder(context);
                settings.edit().putBoolean("legacy_imported",true).commit();
            }

            TriggerManager.markDirty();

            dirtyCollision = true;
            graphicalGesturesRecognizer = null;
            initSubLists();
        }
    }

    /**
     * Creation and loading run under the same lock, so concurrent first callers share one instance
     * and one load. The context from the first call is the one used for loading.
     */
    public static GestureRepository getInstance(Context context) {
        Lock lock = INSTANCE_LOCK;
        try {
            lock.lock();
            if (instance == null)
                instance = new GestureRepository(context);
            instance.loadCustomGestures(context);
        } finally {
            lock.unlock();
        }
        return instance;
    }

    /**
     * Gestures whose type is neither GRAPHICAL nor PATH appear only in the master list.
     */
    private void initSubLists() {
        customGraphicalGestures.clear();
        customSwipeGestures.clear();
        for (Gesture g : customGestures) {
            if (g.getType() == Gesture.GestureType.GRAPHICAL)
                customGraphicalGestures.add((CustomGesture) g);
            else if (g.getType() == Gesture.GestureType.PATH)
                customSwipeGestures.add((CustomGesture) g);
        }
    }


    /**
     * Writes the whole list. A null gesture only re-saves. A gesture not already in the list,
     * found by reference, gets order (size+1)*1000 and is appended; with 5 gestures it gets 6000,
     * so it sorts after the others until saveReorder renumbers it to its index. An entry that
     * fails to serialize is logged and left out of the stored set. Afterwards the sublists are
     * rebuilt and the cache matching the gesture's type is invalidated.
     */
    public void saveCustomGesture(Context context, Gesture gesture) {
        Set<String> set = new HashSet<String>();
        boolean added = true;
        for (Gesture g : customGestures) {
            if (g == gesture) {
                added = false;
            }
            try {
                String s = GestureParser.toJson(context, g);
                set.add(s);
            } catch (Exception e) {
                SLF.e("Save gestures", e);
            }
        }
        if (added && gesture != null) {
            try {
                gesture.setOrder((customGestures.size() + 1) * 1000);
                String s = GestureParser.toJson(context, gesture);
                set.add(s);
            } catch (Exception e) {
                SLF.e("Save gestures", e);
            }
            customGestures.add(gesture);
        }

        SharedPreferences settings = context.getSharedPreferences("gestures",
                0);
        Editor editor = settings.edit();
        // commit writes synchronously, replacing the stored set with exactly the entries built
        // above.
        editor.putStringSet("gestures", set);
        editor.commit();
        initSubLists();

        TriggerManager.markDirty();
        if (gesture != null) {
            if (gesture.getType() == Gesture.GestureType.GRAPHICAL) {
                graphicalGesturesRecognizer = null;
            } else {
                dirtyCollision = true;
            }
        }

    }

    public List<Gesture> getCustomGestures(Context context) {
        return customGestures;
    }

    /**
     * Recomputes the collision flags first if they are dirty, so callers always see current flags.
     */
    public List<CustomGesture> getCustomSwipeGestures(Context context) {
        detectCollision(context);
        return customSwipeGestures;
    }

    public List<CustomGesture> getCustomGraphicalGestures(Context context) {
        return customGraphicalGestures;
    }

    /**
     * Persists the shortened list, which also rebuilds the sublists. It then invalidates the
     * recognizer for a graphical gesture, or the triggers and collisions for a swipe gesture.
     */
    public void remove(Context context, Gesture gesture) {
        customGestures.remove(gesture);
        saveCustomGesture(context, null);
        if (gesture.getType() == Gesture.GestureType.GRAPHICAL) {
            customGraphicalGestures.remove(gesture);
            graphicalGesturesRecognizer = null;
        } else if (gesture.getType() == Gesture.GestureType.PATH) {
            customSwipeGestures.remove(gesture);
            TriggerManager.markDirty();
            dirtyCollision = true;
        }
    }

    /**
     * newPosition is an index into the list after the item is removed. Only the in-memory order
     * changes until saveReorder is called.
     */
    public void move(Context context, Gesture item, int newPosition) {
        customGestures.remove(item);
        customGestures.add(newPosition, item);
        dirtyOrder = true;
    }

    /**
     * Renumbers each gesture's order to its index, 0 to n-1, and saves, so the next load sorts
     * them back into the same positions.
     */
    public void saveReorder(Context context) {
        if (dirtyOrder) {
            dirtyOrder = false;
            for (int i = 0; i < customGestures.size(); i++) {
                Gesture g = customGestures.get(i);
                g.setOrder(i);
            }
            saveCustomGesture(context, null);
        }
    }

    /**
     * For each pair of distinct gestures that are both enabled, have equal pointer counts and
     * report isCollision, gi gets a collision flag when gj's path string strictly extends gi's.
     * For paths "L" and "LR", "L" is flagged because a longer gesture starts with it. gi gets
     * strict mode for a similar path, or when gj rotates and gi expands. Flags are reset for every
     * gesture first, disabled ones included.
     */
    private void detectCollision(Context context) {
        if (dirtyCollision) {
            // Clearing the flag before calling getCustomSwipeGestures stops that call from
            // re-entering this method.
            dirtyCollision = false;
            List<Gesture> gestures = new ArrayList<Gesture>(
                    getCustomSwipeGestures(context).size());
            gestures.addAll(getCustomSwipeGestures(context));
            String[] paths = new String[gestures.size()];
            for (int i = 0; i < gestures.size(); i++)
                paths[i] = gestures.get(i).getPathString().toString();
            for (int i = 0; i < paths.length; i++) {
                CustomGesture gi = (CustomGesture) gestures.get(i);
                gi.setCollision(false);
                gi.setStrictMode(false);
                for (int j = 0; j < paths.length; j++) {
                    if (i == j)
                        continue;
                    CustomGesture gj = (CustomGesture) gestures.get(j);
                    if (!gi.isEnabled() || !gj.isEnabled())
                        continue;
                    if (gi.getPointCount() == gj.getPointCount()
                            && gi.isCollision(gj)) {
                        if (paths[j].startsWith(paths[i])
                                && !paths[j].equals(paths[i])) {
                            gi.setCollision(true);
                        }
                        if (gi.isSimilarPath(gj)) {
                            gi.setStrictMode(true);
                        }
                        if (gj.isRotateGesture() && gi.isExpandGesture()) {
                            gi.setStrictMode(true);
                        }
                    }
                }
            }
        }
    }

    public void setDirtyCollision(boolean dirtyCollision) {
        this.dirtyCollision = dirtyCollision;
    }

    /**
     * Returns null without caching when there are no graphical gestures, so a later call builds
     * the recognizer once one is added.
     */
    public ContinuousGestureRecognizer getGraphicalGesturesRecognizer(Context context) {
        if (graphicalGesturesRecognizer == null) {
            if (getCustomGraphicalGestures(context).isEmpty()) {
                return null;
            }
            List<Pattern> patterns = new ArrayList<Pattern>();
            for (Gesture g : getCustomGraphicalGestures(context)) {
                patterns.add(new Pattern(g
                        .getGraphicalGestureTemplate(), g));
            }
            graphicalGesturesRecognizer = new ContinuousGestureRecognizer(patterns);
        }
        return graphicalGesturesRecognizer;
    }

    public int getIndex(Gesture g) {
        return customGestures.indexOf(g);
    }

    /**
     * Marks the order dirty; saveReorder must be called to persist the swap.
     */
    public void swapItems(int pos1, int pos2) {
        dirtyOrder = true;
        Gesture g = customGestures.get(pos1);
        customGestures.set(pos1, customGestures.get(pos2));
        customGestures.set(pos2, g);
    }

    /**
     * Returns null for a position past the end of the list.
     */
    public Gesture getGesture(Context context, int gesturePosition) {
        return gesturePosition < getCustomGestures(context).size() ? getCustomGestures(
                context).get(gesturePosition) : null;
    }


}
