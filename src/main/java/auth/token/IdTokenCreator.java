/*
 * Rebuilds an IdToken from a Parcel: it reads fields until the parcel position reaches the end
 * value from K, keeps field 1 as tokenType and field 2 as idToken, then builds the token from
 * both.
 */
package auth.token;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.IdToken;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IdTokenCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Both strings stay null when their field is absent, and a repeated field keeps its last
        // value.
        String tokenType = null;
        int end = SafeParcelReader.K(in);
        String idToken = null;
        while (in.dataPosition() < end) {
            int field = SafeParcelReader.C(in);
            switch (SafeParcelReader.v(field)) {
                case 1:
                    tokenType = SafeParcelReader.p(in, field);
                    break;
                case 2:
                    idToken = SafeParcelReader.p(in, field);
                    break;
                // Any other number is passed to J rather than stored.
                default:
                    SafeParcelReader.J(in, field);
                    break;
            }
        }
        SafeParcelReader.u(in, end);

        @SuppressWarnings("deprecation")
        IdToken token = new IdToken(tokenType, idToken);
        return token;
    }

    @Override
    public final Object[] newArray(int size) {
        return new IdToken[size];
    }
}
