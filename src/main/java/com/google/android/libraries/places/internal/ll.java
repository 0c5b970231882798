package com.google.android.libraries.places.internal;

public final class ll extends mq<ll, ll.a> implements nx {
    public static final ll c = new ll();
    private static volatile oe<ll> PARSER;
    public int a;
    public kc b;
    private byte memoizedIsInitialized = 2;

    static {
        mq.a(ll.class, c);
    }

    private ll() {
    }

    @Override
    protected final Object a(mq.d method, Object argument) {
        switch (method.ordinal()) {
            case 0:
                return Byte.valueOf(this.memoizedIsInitialized);
            case 1:
                this.memoizedIsInitialized = (byte) (argument == null ? 0 : 1);
                return null;
            case 2:
                Object[] objects = new Object[]{"", ""};
                return a(c, "", objects);
            case 3:
                return new ll();
            case 4:
                return new a();
            case 5:
                return c;
            case 6:
                oe<ll> parser = PARSER;
                if (parser == null) {
                    synchronized (ll.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new ls<>(c);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class a extends mq.a<ll, a> implements nx {
        a() {
            super(ll.c);
        }
    }
}
