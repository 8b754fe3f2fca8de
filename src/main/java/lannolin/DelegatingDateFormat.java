/*
 * Wraps another DateFormat so it can be passed wherever a SimpleDateFormat is expected, forwarding
 * formatting and parsing to it. Both overrides lock on the wrapper, so threads sharing one wrapper
 * take turns on the delegate.
 */
package lannolin;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

class DelegatingDateFormat extends SimpleDateFormat {
    private final DateFormat delegate;

    public DelegatingDateFormat(DateFormat delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        return delegate.format(date, toAppendTo, pos);
    }

    @Override
    public synchronized Date parse(String text, ParsePosition pos) {
        return delegate.parse(text, pos);
    }
}
