package parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** The files' name for play-services-basement's AbstractSafeParcelable. */
public abstract class BaseParcelable extends AbstractSafeParcelable {
}
