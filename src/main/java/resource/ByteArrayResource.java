package resource;

import a2.v_2;

import u2.j_2;

public class ByteArrayResource implements v_2<byte[]> {

    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        this.data = j_2.d(data);
    }

    @Override
    public Class<byte[]> b() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        // Returns the same array each time, not a copy.
        return data;
    }

    @Override
    public int getSize() {
        // The size is the array length in bytes.
        return data.length;
    }

    @Override
    public void c() {
        // Do nothing.
    }
}
