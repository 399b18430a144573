/*
 * Describes a schedule as serializable data: legends, a tree of activities, a tree of resources,
 * constraints between activities, reservations of activities on resources, and display flags.
 * Activities and resources share the Item base, whose subclass constructors link each child to its
 * parent and whose updateWith methods merge partial copies field by field, skipping null fields.
 * Activity dates are held either as Date values or as strings parsed lazily through the static
 * DateProvider, which must be installed with setDateProvider before a leaf activity built from
 * strings is asked for its dates. Parent activities derive their span from their children. Update
 * batches arrays of changes, and merge appends one batch to another.
 */
package com.branerix.component.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Schedule implements Serializable {
    /**
     * Turns a date string into a Date using the given format; Activity.initDates treats an
     * IllegalArgumentException from parse as an unreadable value and stores null.
     */
    public interface DateProvider {
        Date parse(String dateFormat, String date);
    }

    /**
     * Static fields are not serialized, so every process that deserializes schedules must set its
     * own provider.
     */
    private static DateProvider s_dateProvider;

    /**
     * Replaces the provider for all activities; dates already parsed stay cached in their
     * activities until an update resets them.
     */
    public static void setDateProvider(DateProvider dateProvider) {
        s_dateProvider = dateProvider;
    }

    /**
     * Plain holder of an id, description and color with no setters, so it cannot change after
     * construction.
     */
    public static class Legend implements Serializable {
        private String m_id;
        private String m_description;
        private String m_color;

        public String getId() {
            return m_id;
        }

        public String getDescription() {
            return m_description;
        }

        public String getColor() {
            return m_color;
        }

        /**
         * Leaves all fields null; only subclasses and reflective creation can reach it.
         */
        protected Legend() {
        }

        public Legend(String id, String description, String color) {
            m_id = id;
            m_description = description;
            m_color = color;
        }
    }

    public static class Property implements Serializable {
        private String m_id;
        private String m_label;
        private String m_value;

        public String getId() {
            return m_id;
        }

        public String getLabel() {
            return m_label;
        }

        public String getValue() {
            return m_value;
        }

        /**
         * Only the value changes and the label is kept; the matching id is checked only when
         * assertions are enabled.
         */
        public void updateWith(Property update) {
            assert m_id.equals(update.m_id);
            m_value = update.m_value;
        }

        protected Property() {
        }

        public Property(String id, String label, String value) {
            m_id = id;
            m_label = label;
            m_value = value;
        }
    }

    /**
     * Common node of the activity and resource trees; subclasses own the child list and supply
     * child count, lookup and removal.
     */
    public static abstract class Item implements Serializable {
        private String m_id;
        private String m_name;
        private Item m_parent;
        private List<Property> m_properties;
        private boolean m_delete;
        /**
         * Transient, so a deserialized item has no attached object until setObject is called
         * again.
         */
        transient private Object m_object;

        public boolean getDelete() {
            return m_delete;
        }

        public String getId() {
            return m_id;
        }

        public String getName() {
            return m_name;
        }

        public List<Property> getProperties() {
            return m_properties;
        }

        public Item getParent() {
            return m_parent;
        }

        protected void setParent(Item item) {
            m_parent = item;
        }

        public Object getObject() {
            return m_object;
        }

        public void setObject(Object object) {
            m_object = object;
        }

        /**
         * Removes this item from its parent's child list but does not clear the parent link, so
         * getParent still returns the old parent afterwards.
         */
        public void removeFromParent() {
            if (null != m_parent) {
                m_parent.removeChild(this);
            }
        }

        @Override
        public String toString() {
            // For example, name "Build" and id "a7" give "Build (a7)".
            return m_name + " (" + m_id + ")";
        }

        abstract protected void removeChild(Item item);

        /**
         * Merges a partial copy: each non-null field of update replaces this one, while m_delete
         * is never copied. Properties merge by id, so an update listing only changed properties
         * leaves the others intact: existing [a=1, b=2] updated with [b=5, c=7] becomes [a=1, b=5,
         * c=7].
         */
        public void updateWith(Item update) {
            if (null != update.m_id) {
                m_id = update.m_id;
            }
            if (null != update.m_parent) {
                m_parent = update.m_parent;
            }
            if (null != update.m_object) {
                m_object = update.m_object;
            }
            if (null != update.m_name) {
                m_name = update.m_name;
            }
            if (null != update.m_properties) {
                for (Property propertyUpdate : update.m_properties) {
                    // Created lazily, only when the update brings at least one property.
                    if (null == m_properties) {
                        m_properties = new ArrayList<Property>();
                    }
                    boolean found = false;
                    // Every property with a matching id is updated, not just the first; a property
                    // with a new id is appended as the same object the update holds, so both items
                    // then share it.
                    for (Property property : m_properties) {
                        if (property.getId().equals(propertyUpdate.getId())) {
                            found = true;
                            property.updateWith(propertyUpdate);
                        }
                    }
                    if (!found) {
                        m_properties.add(propertyUpdate);
                    }
                }
            }
        }

        public abstract int getNumChildItems();

        /**
         * Expects 0 <= i < getNumChildItems(); a null child list has no valid index.
         */
        public abstract Item getChildItem(int i);

        protected Item() {
        }

        /**
         * The parent starts null; subclass constructors set it on each child they receive.
         */
        public Item(String id, String name, boolean delete, List<Property> properties) {
            m_id = id;
            m_name = name;
            m_parent = null;
            m_properties = properties;
            m_delete = delete;
        }
    }

    /**
     * A leaf activity keeps its own start and end, while an activity with children takes its span
     * from them and is kept disabled.
     */
    public static class Activity extends Item {
        /**
         * A sub-range of an activity tagged with a legend string; start and end are stored exactly
         * as given, with no ordering check.
         */
        public static class Division implements Serializable {
            private double m_start;
            private double m_end;
            private String m_legend;

            public double getStart() {
                return m_start;
            }

            public double getEnd() {
                return m_end;
            }

            public String getLegend() {
                return m_legend;
            }

            protected Division() {
            }

            public Division(double start, double end, String legend) {
                m_start = start;
                m_end = end;
                m_legend = legend;
            }
        }

        /**
         * Dates may arrive as strings in m_dateFormat and are parsed on demand into the transient
         * Date fields, which are therefore null after deserialization and recomputed on first
         * access.
         */
        private String m_dateFormat;
        private String m_start;
        private String m_end;
        transient private Date m_startDate;
        transient private Date m_endDate;
        private String m_legend;
        private Integer m_completion;
        private List<Activity> m_activities;
        private List<Division> m_divisions;
        private boolean m_enabled = true;
        private boolean m_selectable = true;

        @Override
        public int getNumChildItems() {
            // A null child list counts as no children, which makes the activity a leaf for
            // initDates and updateWith.
            if (null == m_activities) {
                return 0;
            }
            return m_activities.size();
        }

        @Override
        public Item getChildItem(int i) {
            return m_activities.get(i);
        }

        @Override
        protected void removeChild(Item item) {
            // List.remove matches with equals, which Item does not override, so the exact child
            // instance must be passed.
            assert (item instanceof Activity);
            m_activities.remove(item);
        }

        public String getDateFormat() {
            return m_dateFormat;
        }

        private boolean isNotEmpty(String s) {
            return (null != s) && !(s.equals(""));
        }

        /**
         * A leaf parses both strings only when start, end and format are all non-empty, otherwise
         * its dates stay as they were; a parent spans from the earliest child start to the latest
         * child end.
         */
        private void initDates() {
            if (0 == getNumChildItems()) {
                if (isNotEmpty(m_start) && isNotEmpty(m_end) && isNotEmpty(m_dateFormat)) {
                    // Checked only when parsing is actually needed, so activities built with Date
                    // values or with empty strings work without a provider.
                    if (null == s_dateProvider) {
                        throw new RuntimeException("DateProvider not set");
                    }
                    // Each date is parsed separately, so a bad end string still leaves a usable
                    // start, and isValid then reports false.
                    try {
                        m_startDate = s_dateProvider.parse(getDateFormat(), m_start);
                    } catch (IllegalArgumentException e) {
                        m_startDate = null;
                    }
                    try {
                        m_endDate = s_dateProvider.parse(getDateFormat(), m_end);
                    } catch (IllegalArgumentException e) {
                        m_endDate = null;
                    }
                }
            } else {
                // Child dates come from getStart and getEnd, so nested parents resolve recursively
                // down to the leaves; children spanning 10 to 20 and 15 to 30 in milliseconds give
                // this activity 10 to 30.
                long min = Long.MAX_VALUE;
                long max = Long.MIN_VALUE;
                for (int i = 0; i < m_activities.size(); ++i) {
                    Activity act = m_activities.get(i);
                    Date start = act.getStart();
                    Date end = act.getEnd();
                    if (null != start) {
                        if (start.getTime() < min) {
                            min = start.getTime();
                        }
                    }
                    if (null != end) {
                        if (end.getTime() > max) {
                            max = end.getTime();
                        }
                    }
                }
                // If no child has a start, or no child has an end, the sentinels survive and both
                // dates are left untouched.
                if (min != Long.MAX_VALUE && max != Long.MIN_VALUE) {
                    m_startDate = new Date(min);
                    m_endDate = new Date(max);
                }
            }
        }

        /**
         * Retries initialization when either date is missing, then requires both and an end not
         * before the start; equal start and end count as valid.
         */
        public boolean isValid() {
            if ((null == m_startDate) || (null == m_endDate)) {
                initDates();
            }
            return (null != m_startDate) && (null != m_endDate) && (m_endDate.getTime() >= m_startDate.getTime());
        }

        public Date getStart() {
            // A null result means the dates could not be determined, and every later call retries
            // the derivation.
            if (null == m_startDate) {
                initDates();
            }
            return m_startDate;
        }

        public Date getEnd() {
            if (null == m_endDate) {
                initDates();
            }
            return m_endDate;
        }

        public String getLegend() {
            return m_legend;
        }

        public Integer getCompletion() {
            return m_completion;
        }

        public List<Activity> getActivities() {
            return m_activities;
        }

        public List<Division> getDivisions() {
            return m_divisions;
        }

        /**
         * Leaves enabled and selectable at their true defaults and every other field null.
         */
        public Activity() {
        }

        public boolean isEnabled() {
            return m_enabled;
        }


        public void setSelectable(boolean selectable) {
            m_selectable = selectable;
        }

        public boolean isSelectable() {
            return m_selectable;
        }

        /**
         * Overloads rather than overrides the Item version, so it runs only when receiver and
         * argument are both statically typed Activity; a call through an Item-typed reference
         * merges the base fields alone.
         */
        public void updateWith(Activity update) {
            super.updateWith(update);
            if (null != update.m_dateFormat) {
                m_dateFormat = update.m_dateFormat;
            }
            // A new string clears the cached Date so the next getStart reparses it; these resets
            // come before the Date copies below so that Dates carried by the update win.
            if (null != update.m_start) {
                m_start = update.m_start;
                m_startDate = null;
            }
            if (null != update.m_end) {
                m_end = update.m_end;
                m_endDate = null;
            }
            if (null != update.m_startDate) {
                m_startDate = update.m_startDate;
            }
            if (null != update.m_endDate) {
                m_endDate = update.m_endDate;
            }
            if (null != update.m_legend) {
                m_legend = update.m_legend;
            }
            if (null != update.m_completion) {
                m_completion = update.m_completion;
            }
            // Divisions are replaced as a whole list, unlike properties, and child activities are
            // never touched here.
            if (null != update.m_divisions) {
                m_divisions = update.m_divisions;
            }

            // Always assigned, as a boolean cannot be skipped like null: an update built with
            // enabled false turns this activity off, and any activity with children stays
            // disabled.
            m_enabled = update.m_enabled && 0 == getNumChildItems();
        }

        /**
         * Takes Dates directly, so this activity needs no DateProvider.
         */
        public Activity(String id, String name, Date start, Date end, boolean delete, String legend, Integer completion, List<Activity> activities, List<Division> divisions, List<Property> properties, boolean enabled) {
            super(id, name, delete, properties);
            m_startDate = start;
            m_endDate = end;
            m_legend = legend;
            m_completion = completion;
            m_activities = activities;
            m_divisions = divisions;
            m_enabled = enabled;
            // Any non-empty child list forces enabled to false and makes this activity the parent
            // of each child; an empty list leaves enabled as passed.
            if (null != m_activities) {
                for (Activity activity : m_activities) {
                    m_enabled = false;  // activity cannot have enabled == true if it has child activities!
                    activity.setParent(this);
                }
            }
        }

        /**
         * String form: dates are parsed through the DateProvider on first access, not here, so the
         * provider may be set after construction.
         */
        public Activity(String id, String name, String dateFormat, String start, String end, boolean delete, String legend, Integer completion, List<Activity> activities, List<Division> divisions, List<Property> properties, boolean enabled) {
            super(id, name, delete, properties);
            m_dateFormat = dateFormat;
            m_start = start;
            m_end = end;
            m_legend = legend;
            m_completion = completion;
            m_activities = activities;
            m_divisions = divisions;
            m_enabled = enabled;
            if (null != m_activities) {
                for (Activity activity : m_activities) {
                    m_enabled = false;  // activity cannot have enabled == true if it has child activities!
                    activity.setParent(this);
                }
            }
        }
    }

    /**
     * Resource tree node with an optional quantity; it has no dates and no enabled rule.
     */
    public static class Resource extends Item {
        private Integer m_quantity;
        private List<Resource> m_resources;

        public int getQuantity() {
            // A null quantity reads as 0, so callers cannot tell an unset quantity from zero.
            if (null == m_quantity) {
                return 0;
            }
            return m_quantity;
        }

        public List<Resource> getResources() {
            return m_resources;
        }

        @Override
        public int getNumChildItems() {
            if (null == m_resources) {
                return 0;
            }
            return m_resources.size();
        }

        @Override
        public Item getChildItem(int i) {
            return m_resources.get(i);
        }

        @Override
        protected void removeChild(Item item) {
            assert (item instanceof Resource);
            m_resources.remove(item);
        }

        protected Resource() {
        }

        /**
         * Same overload rule as Activity.updateWith; a null quantity in the update keeps the
         * current one.
         */
        public void updateWith(Resource update) {
            super.updateWith(update);
            if (null != update.m_quantity) {
                m_quantity = update.m_quantity;
            }
        }

        /**
         * The list is stored as given, not copied, and each child's parent is set to this
         * resource.
         */
        public Resource(String id, String name, boolean delete, Integer quantity, List<Resource> resources, List<Property> properties) {
            super(id, name, delete, properties);
            m_resources = resources;
            m_quantity = quantity;
            if (null != m_resources) {
                for (Resource resource : m_resources) {
                    resource.setParent(this);
                }
            }
        }
    }

    /**
     * Links activities by id; Type names which ends are tied, plus same_activity as a fifth kind.
     */
    public static class Constraint implements Serializable {
        public enum Type {
            start_start, start_end, end_start, end_end, same_activity
        }

        private String m_id;
        private String[] m_activities;
        private Type m_type;
        private boolean m_delete;

        public Type getType() {
            return m_type;
        }

        public boolean getDelete() {
            return m_delete;
        }

        public String getId() {
            return m_id;
        }

        public String[] getActivities() {
            return m_activities;
        }

        protected Constraint() {
        }

        public Constraint(String id, String[] activities, Type type, boolean delete) {
            m_id = id;
            m_activities = activities;
            m_type = type;
            m_delete = delete;
        }

        /**
         * Two-activity form: ids "A" and "B" give the constraint id "A-B" and the activity array
         * {"A", "B"}.
         */
        public Constraint(String a1, String a2, Type type, boolean delete) {
            this(a1 + "-" + a2, new String[]{a1, a2}, type, delete);
        }
    }

    /**
     * Assigns an activity id to a resource id, optionally recording the resource it moves from.
     */
    public static class Reservation implements Serializable {
        private String m_oldResource;
        private String m_newResource;
        private String m_activity;
        private boolean m_delete;

        public String getNewResource() {
            return m_newResource;
        }

        public String getOldResource() {
            return m_oldResource;
        }

        public String getActivity() {
            return m_activity;
        }

        public boolean getDelete() {
            return m_delete;
        }

        protected Reservation() {
        }

        /**
         * Leaves the old resource null.
         */
        public Reservation(String moveToResource, String activity, boolean delete) {
            m_newResource = moveToResource;
            m_activity = activity;
            m_delete = delete;
        }

        public Reservation(String currentResource, String moveToResource, String activity, boolean delete) {
            m_oldResource = currentResource;
            m_newResource = moveToResource;
            m_activity = activity;
            m_delete = delete;
        }

        /**
         * Copies only non-null ids; the delete flag stays as constructed.
         */
        public void updateWith(Reservation update) {
            if (null != update.m_newResource) {
                m_newResource = update.m_newResource;
            }
            if (null != update.m_oldResource) {
                m_oldResource = update.m_oldResource;
            }
            if (null != update.m_activity) {
                m_activity = update.m_activity;
            }
        }
    }

    /**
     * A batch of changes; each public constructor fills exactly one of the four arrays, and merge
     * combines batches.
     */
    public static class Update implements Serializable {
        private Activity[] m_activities;
        private Resource[] m_resources;
        private Constraint[] m_constraints;
        private Reservation[] m_reservations;

        public Activity[] getActivities() {
            return m_activities;
        }

        public Resource[] getResources() {
            return m_resources;
        }

        public Constraint[] getConstraints() {
            return m_constraints;
        }

        public Reservation[] getReservations() {
            return m_reservations;
        }

        /**
         * Appends the other batch's arrays after this one's, keeping order, and skips null arrays
         * so they never erase existing entries; 2 activities merged with 3 give 5, the first two
         * unchanged.
         */
        public void merge(Update update) {
            if (null != update.m_activities) {
                m_activities = concat(m_activities, update.m_activities);
            }
            if (null != update.m_resources) {
                m_resources = concat(m_resources, update.m_resources);
            }
            if (null != update.m_constraints) {
                m_constraints = concat(m_constraints, update.m_constraints);
            }
            if (null != update.m_reservations) {
                m_reservations = concat(m_reservations, update.m_reservations);
            }
        }

        /**
         * When first is null the second array itself is returned, not copied, so later changes to
         * it show in both batches. Arrays.copyOf keeps first's runtime element type, and second's
         * elements follow first's.
         */
        private static <T> T[] concat(T[] first, T[] second) {
            if (null == first) {
                return second;
            }
            T[] result = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        }

        protected Update() {
        }

        public Update(Activity[] activities) {
            m_activities = activities;
        }

        public Update(Resource[] resources) {
            m_resources = resources;
        }

        public Update(Constraint[] constraints) {
            m_constraints = constraints;
        }

        public Update(Reservation[] reservations) {
            m_reservations = reservations;
        }
    }

    /**
     * Flags stored as given; nothing in this class reads them.
     */
    private boolean m_showGantt;
    private boolean m_showSchedule;
    private boolean m_startSchedule;
    private boolean m_deleteAllowed;
    private boolean m_expandAll;
    private boolean m_showCompletion;
    private Legend[] m_legends;
    /**
     * Roots of the two trees; their descendants reach back to them through getParent.
     */
    private Activity m_rootActivity;
    private Resource m_rootResource;
    private Constraint[] m_constraints;
    private Reservation[] m_reservations;

    public boolean getShowGantt() {
        return m_showGantt;
    }

    public boolean getShowSchedule() {
        return m_showSchedule;
    }

    public boolean getStartSchedule() {
        return m_startSchedule;
    }

    public boolean getDeleteAllowed() {
        return m_deleteAllowed;
    }

    public boolean getExpandAll() {
        return m_expandAll;
    }

    public boolean getShowCompletion() {
        return m_showCompletion;
    }

    public Legend[] getLegends() {
        return m_legends;
    }

    public Activity getRootActivity() {
        return m_rootActivity;
    }

    public Resource getRootResource() {
        return m_rootResource;
    }

    public Constraint[] getConstraints() {
        return m_constraints;
    }

    public Reservation[] getReservations() {
        return m_reservations;
    }

    protected Schedule() {
    }

    /**
     * Stores every argument as given, without copying the arrays.
     */
    public Schedule(Legend[] legends, Activity rootActivity, Resource rootResource, Constraint[] constraints, Reservation[] reservations, boolean showGantt, boolean showSchedule, boolean startSchedule, boolean deleteAllowed, boolean expandAll, boolean showCompletion) {
        m_legends = legends;
        m_rootActivity = rootActivity;
        m_rootResource = rootResource;
        m_constraints = constraints;
        m_reservations = reservations;
        m_showGantt = showGantt;
        m_showSchedule = showSchedule;
        m_startSchedule = startSchedule;
        m_deleteAllowed = deleteAllowed;
        m_expandAll = expandAll;
        m_showCompletion = showCompletion;
    }
}
