/*
 * Maps a card value to the drawable resource ID for its image. Each value from 0 to 51 has its own
 * case with a different drawable, and any other value falls back to the drawable used for 13.
 */
package com.telvorix.cards;

public class CardAssets {
    /**
     * For example 9 returns R.drawable.a, while -1 or 52 match no case and return R.drawable.L,
     * the same result as 13.
     */
    public static int getCardDrawable(final int cardvalue) {
        switch (cardvalue) {
            case 0:
                return R.drawable.K;
            case 1:
                return R.drawable.e;
            case 2:
                return R.drawable.i;
            case 3:
                return R.drawable.m;
            case 4:
                return R.drawable.q;
            case 5:
                return R.drawable.u;
            case 6:
                return R.drawable.y;
            case 7:
                return R.drawable.C;
            case 8:
                return R.drawable.G;
            case 9:
                return R.drawable.a;
            case 10:
                return R.drawable.O;
            case 11:
                return R.drawable.W;
            case 12:
                return R.drawable.S;
            case 13:
                return R.drawable.L;
            case 14:
                return R.drawable.f;
            case 15:
                return R.drawable.j;
            case 16:
                return R.drawable.n;
            case 17:
                return R.drawable.r;
            case 18:
                return R.drawable.v;
            case 19:
                return R.drawable.z;
            case 20:
                return R.drawable.D;
            case 21:
                return R.drawable.H;
            case 22:
                return R.drawable.b;
            case 23:
                return R.drawable.P;
            case 24:
                return R.drawable.X;
            case 25:
                return R.drawable.T;
            case 26:
                return R.drawable.M;
            case 27:
                return R.drawable.g;
            case 28:
                return R.drawable.k;
            case 29:
                return R.drawable.o;
            case 30:
                return R.drawable.s;
            case 31:
                return R.drawable.w;
            case 32:
                return R.drawable.A;
            case 33:
                return R.drawable.E;
            case 34:
                return R.drawable.I;
            case 35:
                return R.drawable.c;
            case 36:
                return R.drawable.Q;
            case 37:
                return R.drawable.Y;
            case 38:
                return R.drawable.U;
            case 39:
                return R.drawable.N;
            case 40:
                return R.drawable.h;
            case 41:
                return R.drawable.l;
            case 42:
                return R.drawable.p;
            case 43:
                return R.drawable.t;
            case 44:
                return R.drawable.x;
            case 45:
                return R.drawable.B;
            case 46:
                return R.drawable.F;
            case 47:
                return R.drawable.J;
            case 48:
                return R.drawable.d;
            case 49:
                return R.drawable.R;
            case 50:
                return R.drawable.Z;
            case 51:
                return R.drawable.V;
        }
        // Values outside 0 to 51 still get a drawable ID here rather than an exception, so bad
        // input shows as the card for 13.
        return R.drawable.L;
    }
}
