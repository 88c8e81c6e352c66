/*
 * Builds a View of type T through its (Context) constructor and sizes and places it as fractions
 * of its parent GUI, or of Screen.size when there is no parent. The pixel results are written back
 * into the passed Size and Location objects, which the children of this GUI later read as their
 * parent size. The view is attached to the parent's view, which must be a ViewGroup.
 */
package ivy.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class GUI<T extends View> {
    
    /**
     * h and v are fractions of the parent's width and height, and ratio is width divided by
     * height, used when one fraction is 0; width and height hold the computed pixels.
     */
    public static class Size {
        public int   width;
        public int   height;
        public float h;
        public float v;
        public float ratio;

        public Size(float h, float v, float ratio) {
            this.h = h;
            this.v = v;
            this.ratio = ratio;
        }

        public Size(float h, float v) {
            this(h, v, 0);
        }

        public Size() {
            this(1, 1, 0);
        }
    }

    /**
     * h and v are fractions of the parent size, and x and y are the resulting pixel offsets.
     */
    public static class Location {
        public int   x;
        public int   y;
        public float h;
        public float v;

        public Location(float h, float v) {
            this.h = h;
            this.v = v;
        }

        public Location() {
            this(0, 0);
        }
    }

    protected T view;

    protected Size           size;
    protected Location       location;
    protected GUI            parent;
    protected FrameLayout.LayoutParams params;
    protected Context        context;

    /**
     * The passed size and location are modified in place, and a parent must be fully constructed
     * first.
     */
    public GUI(Class<T> TClass, Context context, GUI parent,
            Size size, Location location) {

        this.context = context;
        this.parent = parent;
        this.size = size;
        this.location = location;

        int parentWidth;
        int parentHeight;
        if (parent == null) {
            parentWidth = Screen.size.width;
            parentHeight = Screen.size.height;
        }
        else {
            parentWidth = parent.getSize().width;
            parentHeight = parent.getSize().height;
        }

        // size
        if (size.h > 0) {
            // Example: h 0.5 with a 720 px parent width gives width 360; the cast truncates.
            size.width = (int)(size.h * parentWidth);
        }
        if (size.v > 0) {
            size.height = (int)(size.v * parentHeight);
        }
        // Both fraction branches run first, so the missing side derives from the computed one.
        // Example: h 0, v 0.25 with a 1280 px parent height gives height 320, and ratio 1.5 gives
        // width 480.
        if (size.h == 0 && size.height > 0) {
            size.width = (int)(size.ratio * size.height);
        }
        else if (size.v == 0 && size.width > 0) {
            size.height = (int)(1 / size.ratio * size.width);
        }

        // location
        location.x = (int) (location.h * parentWidth);
        // Example: h 0.1 with a 720 px parent width gives x 72.
        location.y = (int) (location.v * parentHeight);

        // nu pot folosi Class.newInstance, pt ca nu are parametru...
        try {
            // Only a public constructor taking a single Context qualifies, as standard View
            // subclasses provide.
            Constructor<T> constructor = TClass.getConstructor(Context.class);
            if (constructor != null) {
                view = constructor.newInstance(context);
            }
            else {
                Debug.log("Constructor not found!");
            }
        } catch (NoSuchMethodException e) {
            Debug.log("Constructor not found!");
        } catch (IllegalArgumentException e) {
            Debug.log("Constructor with illegal argument!");
        } catch (InstantiationException e) {
            Debug.log("Constructor instantiation failed!");
        } catch (IllegalAccessException e) {
            Debug.log("Constructor illegal access!");
        } catch (InvocationTargetException e) {
            Debug.log("Constructor invocation target exception!");
        }

        // If construction failed, view stays null, no layout params are set, and getView() returns
        // null.
        if (view != null) {
            params = new FrameLayout.LayoutParams(size.width, size.height);
            // Placement relies on the left and top margins of FrameLayout.LayoutParams.
            params.setMargins(location.x, location.y, 0, 0);
            view.setLayoutParams(params);
            // A GUI without a parent is not attached anywhere by this code.
            if (parent != null) {
                ((ViewGroup) parent.getView()).addView(view);
            }
        }
    }

    public GUI(Class<T> TClass, Context context, GUI parent, Size size) {
        this(TClass, context, parent, size, new Location());
    }

    public GUI(Class<T> TClass, Context context, GUI parent) {
        // Defaults fill the whole parent and sit at its top-left corner.
        this(TClass, context, parent, new Size(), new Location());
    }

    public GUI(Class<T> TClass, Context context) {
        this(TClass, context, null, new Size(), new Location());
    }

    // getters
    public Size getSize() {
        return size;
    }

    public Location getLocation() {
        return location;
    }

    public T getView() {
        return view;
    }

    // events
    protected void init() {
    }
}
