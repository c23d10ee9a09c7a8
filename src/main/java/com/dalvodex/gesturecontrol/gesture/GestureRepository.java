/*
 * Keeps one shared instance holding the built-in gestures for the current input mode and the
 * user's custom gestures, and stores both in SharedPreferences. getInstance creates the instance
 * under a lock and loads custom gestures; if preferences hold none, it reads them once from the
 * legacy database and writes them back to preferences. Every change is saved at once and clears
 * derived state: TriggerManager.markDirty, the dirtyCollision flag (checked by getDefaultGestures
 * and getCustomSwipeGestures), and the cached graphical recognizer. Reordering takes two calls:
 * move only changes positions, and saveReorder renumbers the gestures and stores them.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.dao.GestureDao;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Template;
import com.dalvodex.gesturecontrol.gesture.Gesture.GestureType;
import com.dalvodex.gesturecontrol.trigger.TriggerManager;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class GestureRepository {
    static final String TAG = "GestureControl";

    /**
     * Separates class name, enabled flag and border flag in each stored default-gesture line, e.g.
     * "HomeGesture|true|false".
     */
    private static final String SEPARATOR = "|";
    /**
     * Guards only instance creation and loading in getInstance; other methods take no lock.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();
    private static GestureRepository instance = null;
    /**
     * Legacy gesture storage, used when the SharedPreferences hold no gestures
     */
    private GestureDao dao;
    /**
     * Keyed by concrete class, so each built-in class has one instance, and both mode lists share
     * these same objects.
     */
    private Map<Class<? extends DefaultGesture>, DefaultGesture> defaultGestures = new HashMap<Class<? extends DefaultGesture>, DefaultGesture>();
    private List<DefaultGesture> singleTouchGestures = new ArrayList<DefaultGesture>();
    private List<DefaultGesture> multiTouchGestures = new ArrayList<DefaultGesture>();

    /**
     * contains both Graphical and Path gestures, if loading is finished
     */
    private List<Gesture> customGestures = new ArrayList<Gesture>();
    private List<CustomGesture> customSwipeGestures = new ArrayList<CustomGesture>();
    private List<CustomGesture> customGraphicalGestures = new ArrayList<CustomGesture>();
    private ContinuousGestureRecognizer graphicalGesturesRecognizer;
    /**
     * Set by move and cleared by saveReorder, so several moves lead to one renumber and one save.
     */
    private boolean dirtyOrder = false;
    /**
     * When true, the next getDefaultGestures or getCustomSwipeGestures call recomputes the
     * collision and strict-mode flags.
     */
    private boolean dirtyCollision = false;
    /**
     * gestures loaded from preferences
     */
    private boolean loaded;

    private GestureRepository(Context context) {
        // load default gestures
        if (VersionUtil.isSpenMode(context)) {
            // S-Pen gestures run only in singletouch mode
            singleTouchGestures.add(new PauseSpenGesture());
            singleTouchGestures.add(new RecentSpenGesture());
            singleTouchGestures.add(new LaunchPadSpenGesture());
            singleTouchGestures.add(new PrevAppSpenGesture());
            singleTouchGestures.add(new NextAppSpenGesture());
            singleTouchGestures.add(new HomeSpenGesture());
            singleTouchGestures.add(new BackSpenGesture());
            singleTouchGestures.add(new MenuSpenGesture());
            singleTouchGestures.add(new SnoteSpenGesture());
            singleTouchGestures.add(new ScreenshotSpenGesture());
            singleTouchGestures.add(new DisableTouchSpenGesture());
        } else {
            multiTouchGestures.add(new PrevAppGesture());
            multiTouchGestures.add(new NextAppGesture());
            multiTouchGestures.add(new AltTabGesture());
            multiTouchGestures.add(new BarGesture());
            multiTouchGestures.add(new BackGesture());
            multiTouchGestures.add(new ScreenOffGesture());
            multiTouchGestures.add(new HomeGesture());
            multiTouchGestures.add(new LaunchPadGesture());
            multiTouchGestures.add(new BottomPadGesture());

            singleTouchGestures.add(new AltTabSingletouchGesture());
            singleTouchGestures.add(new ScreenOffSingletouchGesture());
            singleTouchGestures.add(new BarSingletouchGesture());
            singleTouchGestures.add(new BackSingletouchGesture());
            singleTouchGestures.add(new HomeSingletouchGesture());
            singleTouchGestures.add(new LaunchPadSingletouchGesture());
            singleTouchGestures.add(new BottomPadSingletouchGesture());
        }

        for (DefaultGesture gesture : multiTouchGestures) {
            defaultGestures.put(gesture.getClass(), gesture);
        }
        for (DefaultGesture gesture : singleTouchGestures) {
            defaultGestures.put(gesture.getClass(), gesture);
        }

        // Stored enabled and border values override the defaults set by each gesture's
        // constructor.
        applyDefaultGestureParameters(context);
        // Makes the first read compute collision flags for the freshly built gestures.
        dirtyCollision = true;
    }

    private void applyDefaultGestureParameters(Context context) {
        PropertiesRepository pr = PropertiesRepository.getInstance(context);
        Set<String> defaults = pr.getDefaultGesturesParameters(context);
        if (defaults != null) {
            for (String line : defaults) {
                try {
                    // split takes a regex, where a bare "|" means alternation, so it is escaped to
                    // split on the literal character.
                    String[] split = line.split("\\" + SEPARATOR);
                    String gestureClassName = split[0];
                    boolean enabled = Boolean.parseBoolean(split[1]);
                    boolean border = Boolean.parseBoolean(split[2]);
                    // Resolves the stored simple name inside DefaultGesture's package. An unknown
                    // name or a line with fewer than three fields throws, and the catch below
                    // skips only that line.
                    Class<? extends DefaultGesture> gestureClass = (Class<? extends DefaultGesture>) Class.forName(DefaultGesture.class.getPackage().getName() + "." + gestureClassName);
                    DefaultGesture gesture = defaultGestures.get(gestureClass);
                    // Ignores stored classes that were not created for the current mode, e.g. an
                    // S-Pen entry read while in multi-touch mode.
                    if (gesture != null) {
                        gesture.setEnabled(enabled);
                        gesture.setBorderRequired(border);
                    }
                } catch (Exception e) {
                    SLF.e("GestureRepository.applyDefaultGestureParameters", e);
                }
            }
        }
    }

    private void saveDefaultGestureParameters(Context context) {
        Set<String> defaults = new HashSet<String>();
        // Writes every default gesture of the current mode, so the stored set replaces earlier
        // entries rather than merging with them.
        for (DefaultGesture gesture : defaultGestures.values()) {
            String defaultGestureString = gesture.getClass().getSimpleName() + SEPARATOR + gesture.isEnabled() + SEPARATOR + gesture.isBorderRequired();
            defaults.add(defaultGestureString);
        }
        PropertiesRepository pr = PropertiesRepository.getInstance(context);
        pr.setDefaultGesturesParameters(context, defaults);
        TriggerManager.markDirty();
        dirtyCollision = true;
    }

    /**
     * Loads custom gestures from preferences. If custom gestures are not there,
     * try load legacy gestures from database.
     */
    private void loadCustomGestures(Context context) {
        // loaded is set only on the preferences branch, so after a database import the next call
        // reads the set just written and rebuilds the lists from it.
        if (!loaded) {
            SharedPreferences customGesturesPrefs = context.getSharedPreferences("gestures", Activity.MODE_PRIVATE);
            Set<String> gestures = customGesturesPrefs.getStringSet("gestures", null);
            if (gestures != null) {
                // Clears first so the lists hold only what is stored. A stored empty set still
                // marks the repository as loaded, leaving no custom gestures.
                customGestures.clear();
                customGraphicalGestures.clear();
                customSwipeGestures.clear();
                loaded = true;
                for (String jsonGesture : gestures) {
                    try {
                        Gesture gesture = GestureParser.fromJson(context, jsonGesture);
                        customGestures.add(gesture);
                    } catch (Exception e) {
                        SLF.e("Loading json gesture", e);
                    }
                }
                // Subtracts order values, so gestures with lower order come first.
                // saveCustomGesture uses steps of 1000 and saveReorder uses 0..n-1, both small
                // enough not to overflow.
                Collections.sort(customGestures, new Comparator<Gesture>() {
                    @Override
                    public int compare(Gesture lhs, Gesture rhs) {
                        return lhs.getOrder() - rhs.getOrder();
                    }
                });
                for (Gesture gesture : customGestures) {
                    if (gesture.getType() == GestureType.GRAPHICAL) {
                        customGraphicalGestures.add((CustomGesture) gesture);
                    } else if (gesture.getType() == GestureType.PATH) {
                        customSwipeGestures.add((CustomGesture) gesture);
                    }
                }
                TriggerManager.markDirty();
                dirtyCollision = true;
                // Nulling the recognizer makes getGraphicalGesturesRecognizer rebuild it from the
                // new templates on its next call.
                graphicalGesturesRecognizer = null;
            } else if (dao == null) {
                try {
                    dao = new GestureDao(context);
                    customGestures.addAll(dao.getGestures(context));
                } catch (Exception e) {
                    dao = null;
                    SLF.e("dao.getGestures()", e);
                    return;
                }
                Collections.sort(customGestures, new Comparator<Gesture>() {
                    @Override
                    public int compare(Gesture lhs, Gesture rhs) {
                        return lhs.getOrder() - rhs.getOrder();
                    }
                });
                for (Gesture gesture : customGestures) {
                    if (gesture.getType() == GestureType.GRAPHICAL) {
                        customGraphicalGestures.add((CustomGesture) gesture);
                    } else if (gesture.getType() == GestureType.PATH) {
                        customSwipeGestures.add((CustomGesture) gesture);
                    }
                }
                TriggerManager.markDirty();
                dirtyCollision = true;
                graphicalGesturesRecognizer = null;
                // Copies the imported gestures into preferences so later loads take the
                // preferences branch.
                saveCustomGesture(context, null);
            }
        }
    }

    /**
     * Only the Context passed on the first call reaches the constructor. Later calls reuse the
     * instance and just retry loading, which does nothing once loaded is true.
     */
    public static GestureRepository getInstance(Context context) {
        ReentrantLock lock = LOCK;
        try {
            lock.lock();

            if (instance == null) {
                instance = new GestureRepository(context);
            }
            instance.loadCustomGestures(context);
        } finally {
            lock.unlock();
        }
        return instance;
    }

    public Collection<DefaultGesture> getDefaultGestures(Context context) {
        detectCollision(context);
        // Picks the list by the stored multi-touch setting on each call. In S-Pen mode the
        // multi-touch list is empty.
        return PropertiesRepository.getInstance(context).getDefaultGesturesMultitouch(context) ? multiTouchGestures :
                singleTouchGestures;
    }

    /**
     * Rebuilds and stores the whole set of gestures as JSON. A null newGesture just re-saves the
     * current list. A gesture already in the list, matched by reference, is saved in place without
     * being added again.
     */
    public void saveCustomGesture(Context context, Gesture newGesture) {
        Set<String> jsonGestures = new HashSet<String>();

        boolean newGestureLookup = true;
        for (Gesture gesture : customGestures) {
            if (gesture == newGesture) {
                newGestureLookup = false;
            }
            try {
                // A gesture that fails to convert is logged and left out of the stored set but
                // stays in memory.
                jsonGestures.add(GestureParser.toJson(context, gesture));
            } catch (Exception e) {
                SLF.e("Save gestures", e);
            }
        }
        if (newGestureLookup && newGesture != null) {
            try {
                // A new gesture is placed after the others, e.g. with 3 stored gestures it gets
                // order 4000.
                newGesture.setOrder((customGestures.size() + 1) * 1000);
                jsonGestures.add(GestureParser.toJson(context, newGesture));
            } catch (Exception e) {
                SLF.e("Save gestures", e);
            }

            customGestures.add(newGesture);
            if (newGesture.getType() == GestureType.GRAPHICAL) {
                customGraphicalGestures.add((CustomGesture) newGesture);
            } else if (newGesture.getType() == GestureType.PATH) {
                customSwipeGestures.add((CustomGesture) newGesture);
            }
        }

        context.getSharedPreferences("gestures", Activity.MODE_PRIVATE)
                .edit()
                .putStringSet("gestures", jsonGestures)
                .commit();
        TriggerManager.markDirty();
        if (newGesture != null) {
            // A new graphical gesture needs only a new recognizer; any other type may change
            // swipe-path collisions.
            if (newGesture.getType() == GestureType.GRAPHICAL) {
                graphicalGesturesRecognizer = null;
            } else {
                dirtyCollision = true;
            }
        }
    }

    public List<Gesture> getCustomGestures(Context context) {
        return customGestures;
    }

    public List<CustomGesture> getCustomSwipeGestures(Context context) {
        detectCollision(context);
        return customSwipeGestures;
    }

    public List<CustomGesture> getCustomGraphicalGestures(Context context) {
        return customGraphicalGestures;
    }

    public void remove(Context context, CustomGesture customGesture) {
        customGestures.remove(customGesture);
        // Saves after removing from customGestures, so the stored set no longer holds the gesture.
        saveCustomGesture(context, null);
        if (customGesture.getType() == GestureType.GRAPHICAL) {
            customGraphicalGestures.remove(customGesture);
            graphicalGesturesRecognizer = null;
        } else if (customGesture.getType() == GestureType.PATH) {
            customSwipeGestures.remove(customGesture);
            TriggerManager.markDirty();
            dirtyCollision = true;
        }
    }

    public void setDefaultGestureEnabled(Context context, Class<? extends Gesture> gestureClass, boolean enabled) {
        // gestureClass must be one of the classes created for the current mode, since the map
        // lookup is used without a null check.
        defaultGestures.get(gestureClass).setEnabled(enabled);
        // Saving also marks triggers and collision flags dirty, because enabled state affects
        // collision checks.
        saveDefaultGestureParameters(context);
    }

    public void setDefaultGestureBorderRequired(Context context, Class<? extends Gesture> gestureClass, boolean borderRequired) {
        defaultGestures.get(gestureClass).setBorderRequired(borderRequired);
        saveDefaultGestureParameters(context);
    }

    public DefaultGesture getDefaultGesture(Class<? extends Gesture> gestureClass) {
        return defaultGestures.get(gestureClass);
    }

    /**
     * Just move customGesture item here. Save it later
     */
    public void move(Context context, Gesture customGesture, int newPosition) {
        // newPosition counts in the list after removal, e.g. moving A to 2 in [A,B,C] gives
        // [B,C,A]. Order values stay unchanged until saveReorder.
        customGestures.remove(customGesture);
        customGestures.add(newPosition, customGesture);
        dirtyOrder = true;
    }

    /**
     * save reordered customGestures
     */
    public void saveReorder(Context context) {
        if (dirtyOrder) {
            dirtyOrder = false;
            // Renumbers orders to 0..n-1 from list positions, which the sort in loadCustomGestures
            // then reproduces.
            for (int i = 0; i < customGestures.size(); i++) {
                Gesture gesture = customGestures.get(i);
                gesture.setOrder(i);
            }
            saveCustomGesture(context, null);
        }
    }

    private void detectCollision(Context context) {
        if (dirtyCollision) {
            // Clearing the flag before calling getCustomSwipeGestures and getDefaultGestures,
            // which call back here, stops those nested calls from recursing.
            dirtyCollision = false;

            List<Gesture> gestures = new ArrayList<Gesture>(getCustomSwipeGestures(context).size() + getDefaultGestures(context).size());
            gestures.addAll(getCustomSwipeGestures(context));
            // Custom swipe gestures come before defaults, and each pair is checked in both
            // directions.
            gestures.addAll(getDefaultGestures(context));

            String[] paths = new String[gestures.size()];
            for (int i = 0; i < gestures.size(); i++) {
                paths[i] = gestures.get(i).getPathString().toString();
            }

            for (int i = 0; i < paths.length; i++) {
                // Each pass resets and sets flags only on gesture i; gesture j gets its own flags
                // on its own pass.
                CustomGesture gestureI = (CustomGesture) gestures.get(i);
                gestureI.setCollision(false);
                gestureI.setStrictMode(false);
                for (int j = 0; j < paths.length; j++) {
                    if (i != j) {
                        CustomGesture gestureJ = (CustomGesture) gestures.get(j);
                        // Only enabled gestures with the same point count are compared, so a
                        // one-finger and a four-finger gesture never affect each other.
                        if (gestureI.isEnabled() && gestureJ.isEnabled() && gestureI.getPointCount() == gestureJ.getPointCount()) {
                            if (gestureI.isCollision(gestureJ)) {
                                // Marks i when its path string is a strict prefix of j's, e.g. "D"
                                // against "D-L". Equal strings are left to the similarity check
                                // below.
                                if (paths[j].startsWith(paths[i]) && !paths[j].equals(paths[i])) {
                                    // another gesture's path begins with this one
                                    gestureI.setCollision(true);
                                }

                                if (gestureI.isSimilarPath(gestureJ)) {
                                    // gestures have similar path
                                    gestureI.setStrictMode(true);
                                }

                                if (gestureJ.isRotateGesture() && gestureI.isExpandGesture()) {
                                    // an expand gesture may be mistaken for a rotate gesture
                                    gestureI.setStrictMode(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setDirtyCollision(boolean dirty) {
        dirtyCollision = dirty;
    }

    public ContinuousGestureRecognizer getGraphicalGesturesRecognizer(Context context) {
        // The recognizer is built lazily from the graphical templates and kept until a load, save
        // or remove nulls it. With no graphical gestures, null is returned and nothing is cached.
        if (graphicalGesturesRecognizer == null) {
            if (getCustomGraphicalGestures(context).isEmpty()) {
                return null;
            } else {
                List<Template> gestureTemplates = new ArrayList<Template>();
                for (Gesture gesture : getCustomGraphicalGestures(context)) {
                    gestureTemplates.add(((CustomGesture) gesture).getGraphicalGestureTemplate());
                }
                graphicalGesturesRecognizer = new ContinuousGestureRecognizer(gestureTemplates);
            }
        }

        return graphicalGesturesRecognizer;
    }

    public int getIndex(Gesture customGesture) {
        // Uses indexOf, so the result is -1 when the gesture is not in the list.
        return customGestures.indexOf(customGesture);
    }
}
