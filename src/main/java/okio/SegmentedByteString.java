/*
 * Presents the bytes of several segment arrays as one immutable ByteString without copying them.
 * The constructor walks a Buffer's segment ring twice: first to count the segments covering
 * byteCount bytes, then to record each data array together with its cumulative end offset and its
 * start position in the directory. getByte and both rangeEquals overloads find the segment for a
 * position through b(int) and read the arrays in place, as do toByteArray, write and hashCode. The
 * remaining overrides flatten the bytes into a plain ByteString through i() and delegate to it.
 */
package okio;

import java.util.Arrays;

/**
 * An immutable byte string composed of segmented byte arrays.
 */
final class SegmentedByteString extends ByteString {
  /**
   * Data arrays in order; an array may hold bytes outside the range this string uses, so every
   * read goes through the directory.
   */
  final transient byte[][] segments;
  // Cumulative end offset of each segment, followed by each segment's start position in its array.
  final transient int[] directory;

  SegmentedByteString(Buffer buffer, int byteCount) {
    super(null);
    // Fails unless the buffer holds at least byteCount bytes, so neither walk below runs past the
    // end of the ring.
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    Segment s = buffer.head;
    while (offset < byteCount) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment.
      }
      offset += (s.limit - s.pos);
      segmentCount++;
      s = s.next;
    }

    // Walk through the buffer again to assign segments and build the directory.
    this.segments = new byte[segmentCount][];
    // Two ints per segment. For segments of 3, 5 and 2 bytes starting at positions p0, p1 and p2,
    // the directory is [3, 8, 10, p0, p1, p2], so directory[segments.length - 1] is the total
    // size.
    this.directory = new int[segmentCount * 2];
    offset = 0;
    int segmentOffset = 0;
    s = buffer.head;
    while (offset < byteCount) {
      segments[segmentOffset] = s.data;
      offset += (s.limit - s.pos);
      // The last segment may hold more bytes than are needed. Clamping keeps the final end offset
      // equal to byteCount: segments of 3, 5 and 4 with byteCount 10 end at 10, not 12.
      if (offset > byteCount) {
        offset = byteCount;
      }
      directory[segmentOffset] = offset;
      directory[segments.length + segmentOffset] = s.pos;
      // Flagged shared because this string now references the same data array as the buffer's
      // segment.
      s.shared = true;
      segmentOffset++;
      s = s.next;
    }
  }

  @Override public String a() {
    return i().a();
  }

  @Override public String b() {
    return i().b();
  }

  @Override public String e() {
    return i().e();
  }

  @Override public ByteString f() {
    return i().f();
  }

  @Override public ByteString c() {
    return i().c();
  }

  @Override public ByteString d() {
    return i().d();
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return i().substring(beginIndex, endIndex);
  }

  @Override public byte getByte(int pos) {
    // Bounds check against the total size, which is the last cumulative end offset.
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);

    int segment = b(pos);
    // Bytes held by earlier segments; subtracting them from pos and adding this segment's start
    // position gives the index into its array.
    int segmentOffset = (segment == 0) ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    return segments[segment][pos - segmentOffset + segmentPos];
  }

  // Returns the index of the segment that holds the byte at 'pos'.
  private int b(int pos) {
    // Searching for pos + 1 among the end offsets finds the first segment whose end exceeds pos.
    // With ends [3, 8, 10], pos 2 matches 3 exactly at index 0, while pos 4 searches for 5,
    // misses, and its insertion point 1 is recovered with ~i.
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  @Override public int size() {
    return directory[segments.length - 1];
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];
    int segmentOffset = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int segmentPos = directory[segmentCount + s];
      int nextSegmentOffset = directory[s];
      // Each segment contributes its end offset minus the previous end offset, starting at its own
      // start position.
      System.arraycopy(
          segments[s], segmentPos, result, segmentOffset, nextSegmentOffset - segmentOffset);
      segmentOffset = nextSegmentOffset;
    }
    return result;
  }

  @Override void write(Buffer buffer) {
    int segmentOffset = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int segmentPos = directory[segmentCount + s];
      int nextSegmentOffset = directory[s];
      // Each new Segment wraps the existing array over [segmentPos, segmentPos + length) instead
      // of copying bytes.
      Segment segment = new Segment(
          segments[s], segmentPos, segmentPos + nextSegmentOffset - segmentOffset, true, false);
      if (buffer.head == null) {
        // With an empty buffer the segment becomes a one-node ring. Otherwise it is pushed after
        // the tail, head.prev, which keeps the segments in order.
        buffer.head = segment.next = segment.prev = segment;
      } else {
        buffer.head.prev.push(segment);
      }
      segmentOffset = nextSegmentOffset;
    }
    // After the loop, segmentOffset equals the total size.
    buffer.size += segmentOffset;
  }

  @Override public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount) {
      return false; // 'offset' is out of range.
    }
    int segment = b(offset);
    while (byteCount > 0) {
      int segmentOffset = (segment == 0) ? 0 : directory[segment - 1];
      int segmentPos = directory[segments.length + segment];
      // Bytes left in the current segment from offset, capped by byteCount. With ends [3, 8, 10],
      // offset 2 and byteCount 4, this compares 1 byte from segment 0 and then 3 bytes from
      // segment 1.
      int stepSize =
          Math.min(byteCount, (directory[segment] - segmentOffset) + segmentOffset - offset);
      if (!other.rangeEquals(
          otherOffset, segments[segment], offset - segmentOffset + segmentPos, stepSize)) {
        return false;
      }

      offset += stepSize;
      otherOffset += stepSize;
      byteCount -= stepSize;
      segment++;
    }
    return true;
  }

  @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false; // 'offset' or 'otherOffset' is out of range.
    }

    int segment = b(offset);
    while (byteCount > 0) {
      int segmentOffset = (segment == 0) ? 0 : directory[segment - 1];
      int segmentPos = directory[segments.length + segment];
      int stepSize =
          Math.min(byteCount, (directory[segment] - segmentOffset) + segmentOffset - offset);
      // Same segment-by-segment walk, but this overload compares against a plain array and also
      // range-checks otherOffset above.
      if (!Util.arrayRangeEquals(segments[segment], offset - segmentOffset + segmentPos,
          other, otherOffset, stepSize)) {
        return false;
      }
      offset += stepSize;
      otherOffset += stepSize;
      byteCount -= stepSize;
      segment++;
    }
    return true;
  }

  /**
   * Builds a fresh flat copy on every call; nothing is cached.
   */
  private ByteString i() {
    return new ByteString(toByteArray());
  }

  @Override public boolean equals(Object o) {
    // Sizes are compared first, so rangeEquals only ever compares equal lengths from offset 0.
    return o == this || o instanceof ByteString
        && ((ByteString) o).size() == size()
        && rangeEquals(0, (ByteString) o, 0, size());
  }

  @Override public int hashCode() {
    int result = hashCode;
    // The hash is cached in the inherited field. A hash that works out to 0 looks the same as one
    // not yet computed, so it is recomputed on each call.
    if (result != 0) return result;

    result = 1;
    int segmentOffset = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      byte[] segment = segments[s];
      int segmentPos = directory[segmentCount + s];
      int nextSegmentOffset = directory[s];
      for (int i = segmentPos, limit = (nextSegmentOffset - segmentOffset) + segmentPos;
          i < limit; i++) {
        // Same accumulation as Arrays.hashCode over the flattened bytes (start at 1, multiply by
        // 31, add each byte), but it reads the segment arrays in place.
        result = 31 * result + segment[i];
      }
      segmentOffset = nextSegmentOffset;
    }
    return hashCode = result;
  }

  @Override public String toString() {
    return i().toString();
  }
}
