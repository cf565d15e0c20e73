/*
 * Rejects every item: accepts returns false whatever the item or target. The nested factory
 * ignores its context and parsed flag and returns the one shared instance, which getFactory and
 * FACTORY also expose.
 */
package app.filter;

import app.context.FilterContext;

public class RejectAllFilter implements Filter2 {
    public static final RejectAllFilter instance = new RejectAllFilter();

    public static FilterFactory getFactory() {
        return FACTORY;
    }

    @Override
    public boolean accepts(Object item, Filter2.FilterTarget target) {
        return false;
    }

    public static class RejectAllFactory implements FilterFactory {
        @Override
        public Filter2 create(FilterContext context, boolean parsed) {
            return RejectAllFilter.instance;
        }
    }

    public static final FilterFactory FACTORY = new RejectAllFactory();
}
