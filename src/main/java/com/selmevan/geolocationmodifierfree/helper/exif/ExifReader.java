/*
 * Reads JPEG metadata from a file by walking its marker segments up to the first scan. It takes
 * the frame size from SOF0 and decodes selected TIFF/EXIF tags from IFD0, the EXIF sub-IFD and the
 * GPS sub-IFD into text values keyed by tag id. The constructor runs the whole parse at once, and
 * callers then read imageWidth, imageHeight or getTag. When opened for writing it also overwrites
 * GPS latitude and longitude in place without changing any length: EXIF rationals become 0/1, and
 * in a non-EXIF APP1 segment the digits of those property values become 0. Parse errors are
 * swallowed, so fields keep whatever was read before the failure.
 */
package com.selmevan.geolocationmodifierfree.helper.exif;

import com.selmevan.geolocationmodifierfree.helper.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * EXIF 读取器
 */
public final class ExifReader {
    /**
     * Absolute file positions: exifSegmentStart is the FF of the APP1 marker, exifSegmentEnd the
     * first byte after that segment, and tiffStart the byte-order mark that every IFD offset
     * counts from. Example: APP1 at 2 with length 4096 gives end 4100 and tiffStart 12.
     */
    private long exifSegmentStart, exifSegmentEnd, tiffStart;
    /**
     * Offsets relative to tiffStart; readIfd fills exifIfdOffset and gpsIfdOffset from the pointer
     * tags, and 0 means the sub-IFD was not seen, so parse skips it.
     */
    private long ifd0Offset, nextIfdOffset, exifIfdOffset, gpsIfdOffset;
    /**
     * Set only from an SOF0 segment; they stay 0 when no SOF0 appears before SOS or parsing stops
     * earlier.
     */
    public int imageWidth, imageHeight;
    /**
     * Decoded values keyed by tag id alone, so a tag met in a later IFD (IFD0, then EXIF, then
     * GPS) replaces an earlier one with the same id; only the ids listed in readIfd with a
     * non-empty decoded string are stored.
     */
    public final HashMap<Integer, Tag> tags = new HashMap<>();
    /**
     * Property names searched as raw bytes in a non-EXIF APP1 segment; a match needs the exif:
     * prefix exactly as written here.
     */
    private final static byte[] GPS_LATITUDE_BYTES = new byte[]{
            'e', 'x', 'i', 'f', ':', 'G', 'P', 'S', 'L', 'a', 't', 'i', 't', 'u', 'd', 'e'};
    private final static byte[] GPS_LONGITUDE_BYTES = new byte[]{
            'e', 'x', 'i', 'f', ':', 'G', 'P', 'S', 'L', 'o', 'n', 'g', 'i', 't', 'u', 'd', 'e'};

    /**
     * Opens the file read-only, or read-write when write is true, and parses it at once. Any
     * exception from opening, parsing or closing is swallowed, so a failed read leaves no tags and
     * zero sizes, or whatever was decoded before the error.
     */
    public ExifReader(File file, boolean write) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, write? "rw": "r");
            parse(raf, write);
        } catch (Exception ignore) {
            // 读取失败
        } finally {
            try {
                raf.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns the decoded text of a tag, or null when it was not stored. Either date id prefers
     * DateTimeOriginal and falls back to DateTime; either ISO id prefers ISO speed ratings and
     * falls back to exposure index. Example: asking for TAG_DATE_TIME returns DateTimeOriginal
     * whenever that was stored.
     */
    public final String getTag(int tagId) {
        Tag tag;
        switch (tagId) {
            case TAG_DATE_TIME:
            case TAG_DATE_TIME_ORIGINAL:
                tag = tags.get(TAG_DATE_TIME_ORIGINAL);
                if (tag == null)
                    tag = tags.get(TAG_DATE_TIME);
                break;
            case TAG_ISO_SPEED_RATINGS:
            case TAG_EXPOSURE_INDEX:
                tag = tags.get(TAG_ISO_SPEED_RATINGS);
                if (tag == null)
                    tag = tags.get(TAG_EXPOSURE_INDEX);
                break;
            default:
                tag = tags.get(tagId);
                break;
        }
        return tag == null? null: tag.value;
    }

    /**
     *
     * @param raf file handle
     * @param write true to zero out the GPS coordinates in the file
     * @throws IOException on invalid data or read errors
     */
    private void parse(RandomAccessFile raf, boolean write) throws IOException {
        // One scratch buffer shared by marker reads, the TIFF header, IFD entries, out-of-entry
        // values and the text scan, so its contents are only valid until the next read.
        byte[] buffer = new byte[8196];
        // The first 6 bytes are SOI plus the first segment's marker and 2 following bytes, so the
        // loop can start at index 2 without another read.
        raf.readFully(buffer, 0, 6);
        if ((buffer[0] & 0xFF) != 0xFF || (buffer[1] & 0xFF) != SOI)
            return; // 无效的JPG文件
        // cursor indexes where the next marker's FF should be and remaining counts buffer bytes
        // holding file data. Each segment case refills 4 bytes, so when a marker case runs the
        // file pointer sits just after the 2 bytes that follow the marker.
        int cursor = 2, remaining = 6;
        while (true) {
            // A byte other than FF where a marker should be ends parsing quietly, keeping what was
            // read so far.
            if ((buffer[cursor++] & 0xFF) != 0xFF)
                break; // no marker
            // mark type
            int marker = buffer[cursor] & 0xFF;
            switch (marker) {
                case SOI:
                    // 不允许出现第二个SOI
                    throw new IOException("ERROR:MET SOI before");
                // Metadata segments come before the compressed scan data, which is never read.
                case EOI:
                case SOS:
                    // no more metadata segments
                    return;
                case APP1:
                    // EXIF
                    cursor++;
                    // JPEG segment lengths are big-endian whatever the TIFF byte order, and count
                    // their own 2 bytes but not the marker; a length of 2 or less leaves no
                    // payload and is rejected.
                    int type_length = readU16(buffer, cursor, true);
                    if (type_length <= 2)
                        throw new IOException("ERROR:Invalid EXIF length");
                    exifSegmentStart = raf.getFilePointer() - 4; // ff e1 being ahead of exif segment size
                    // End = start + 2 marker bytes + length; example start 2, length 4096 gives
                    // 4100, where the next marker should be.
                    exifSegmentEnd = exifSegmentStart + 2 + type_length;
                    raf.readFully(buffer, 0, 14); // "Exif\0\0" followed by the 8 byte TIFF header
                    // Only an APP1 starting with the Exif identifier is decoded as TIFF; any other
                    // APP1 is scanned as text, and only when writing.
                    if (buffer[0] == 'E' && buffer[1] == 'x'
                            && buffer[2] == 'i' && buffer[3] == 'f'
                            && buffer[4] == 0x00 && buffer[5] == 0x00) {
                        boolean big_endian = true;
                        // MM means big-endian and II little-endian, each followed by 42 in that
                        // byte order; the order found here governs every later IFD number.
                        if (buffer[6] == 'M' && buffer[7] == 'M'
                                && buffer[8] == 0x00 && buffer[9] == 0x2A) {
                            // The pointer is just past the 8-byte TIFF header, so this equals
                            // exifSegmentStart + 10.
                            tiffStart = raf.getFilePointer() - 8;
                            // big_endian as default
                        } else if (buffer[6] == 'I' && buffer[7] == 'I'
                                && buffer[8] == 0x2A && buffer[9] == 0x00) {
                            tiffStart = raf.getFilePointer() - 8;
                            big_endian = false; // little_endian
                        } else
                            throw new IOException("ERROR:Invalid TIFF header");
                        // A value with the top bit set comes back negative from readU32 and is
                        // rejected by the checks below.
                        ifd0Offset = readU32(buffer, 10, big_endian);
                        // The pointer is already at tiffStart + 8, so only the difference is
                        // skipped; the usual offset 8 needs no seek.
                        if (ifd0Offset > 8L)
                            // skip to ifd 0
                            raf.seek(raf.getFilePointer() + ifd0Offset - 8L);
                        else if (ifd0Offset != 8L)
                            // ifd0 cannot start inside the tiff header
                            throw new IOException("ERROR:Invalid IFD0 offset " + ifd0Offset);
                        // When the entry count is accepted, readIfd leaves the pointer right after
                        // the last entry, where the next-IFD offset follows, and records the EXIF
                        // and GPS pointer tags that the steps below depend on.
                        readIfd(raf, buffer, big_endian); // parse ifd0 tags
                        // fetch next-ifd-offset (4 bytes)
                        raf.readFully(buffer, 0, 4);
                        nextIfdOffset = readU32(buffer, 0, big_endian); // next-ifd-offset
                        // parse exif_ifd_offset
                        if (exifIfdOffset > 0L) {
                            raf.seek(tiffStart + exifIfdOffset);
                            try {
                                readIfd(raf, buffer, big_endian); // parse EXIF
                            } catch (Exception ignore) {
                            }
                        }
                        // GPS tags are decoded before any write, because the write needs their
                        // recorded value positions.
                        if (gpsIfdOffset > 0L) {
                            raf.seek(tiffStart + gpsIfdOffset);
                            try {
                                readIfd(raf, buffer, big_endian); // parse GPS
                            } catch (Exception ignore) {
                            }
                            // clean gps info
                            if (write) {
                                try {
                                    // Three unsigned rationals of 0/1 in the file's byte order,
                                    // the same 24-byte size as a degrees-minutes-seconds value, so
                                    // no other offset in the segment moves.
                                    byte[] zeroBytes;
                                    if (big_endian)
                                        zeroBytes = new byte[]{
                                                // degrees 0/1
                                                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01,
                                                // minutes 0/1
                                                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01,
                                                // seconds 0/1
                                                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
                                    else
                                        zeroBytes = new byte[]{
                                                // degrees 0/1
                                                0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
                                                // minutes 0/1
                                                0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
                                                // seconds 0/1
                                                0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00};
                                    Tag tag = tags.get(TAG_GPS_LATITUDE);
                                    // Overwrites 24 bytes, three rationals of 8 bytes each, only
                                    // when all of them lie inside the APP1 segment. Entries
                                    // whose value sat inside the 12-byte entry keep offset -1 and
                                    // are never written.
                                    if (tag != null && exifSegmentStart < tag.offset && tag.offset + 24 <= exifSegmentEnd) {
                                        // tag.offset is the absolute value position recorded by
                                        // readIfd, not an offset from tiffStart.
                                        raf.seek(tag.offset);
                                        raf.write(zeroBytes, 0, 24);
                                    }
                                    // Longitude gets the same 24-byte write under the same segment
                                    // bounds check.
                                    tag = tags.get(TAG_GPS_LONGITUDE);
                                    if (tag != null && exifSegmentStart < tag.offset && tag.offset + 24 <= exifSegmentEnd) {
                                        raf.seek(tag.offset);
                                        raf.write(zeroBytes, 0, 24);
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    } else if (write) {
                        // search for GPS in XMP
                        int size = Math.min(buffer.length, type_length);
                        // buffer[0] now maps to file position exifSegmentStart + 18, after the 14
                        // bytes read for the Exif check, and zeroDigits relies on that mapping.
                        // The read is capped by the buffer, so only the first 8196 bytes after
                        // that point are searched.
                        raf.readFully(buffer, 0, size);
                        // search for GPSLatitude
                        try {
                            // Bounds start at the byte after the property name with end -1;
                            // findValueBounds narrows them to the value text, and a missing name
                            // or value end leaves nothing written.
                            int[] bounds = new int[]{
                                    findMarker(buffer, GPS_LATITUDE_BYTES, size), -1};
                            findValueBounds(buffer, bounds, size);
                            zeroDigits(raf, buffer, bounds);
                        } catch (Exception ignore) {
                        }
                        // search for GPSLongitude
                        try {
                            // Longitude is searched from the buffer start, so it is found whether
                            // it comes before or after latitude.
                            int[] bounds = new int[]{
                                    findMarker(buffer, GPS_LONGITUDE_BYTES, size), -1};
                            findValueBounds(buffer, bounds, size);
                            zeroDigits(raf, buffer, bounds);
                        } catch (Exception ignore) {
                        }
                    }
                    // IFD parsing and the text scan leave the pointer elsewhere, so it is moved to
                    // the segment end before the next marker is read.
                    raf.seek(exifSegmentEnd);
                    // read next marker
                    raf.readFully(buffer, 0, 4);
                    cursor = 0;
                    remaining = 4;
                    break;
                // The FF at cursor is taken as the real marker prefix: bytes from cursor on are
                // shifted to the front and topped up to 4. Example: FF FF E1 L1 then L2 gives FF
                // E1 L1 L2, and the next pass reads marker E1.
                case 0xFF: // 0xFF fill bytes before the marker
                    int count = 0;
                    for (; cursor < remaining; cursor++)
                        buffer[count++] = buffer[cursor];
                    if (count < 4) // remaining bytes is not enough to read next segment marker
                        raf.readFully(buffer, count, 4 - count);
                    cursor = 0;
                    remaining = 4;
                    break;
                // Any other marker is treated as carrying a length and skipped; only SOF0 has its
                // payload read.
                default:
                    // 读取类型的尺寸
                    cursor++;
                    type_length = readU16(buffer, cursor, true);
                    if (type_length <= 2)
                        throw new IOException("ERROR:Invalid type length");
                    // The 4 bytes read hold the marker and the 2 length bytes. The length counts
                    // itself, so type_length - 2 more bytes remain in the segment. The end is
                    // taken before the extra SOF0 bytes move the file pointer.
                    long segmentEnd = raf.getFilePointer() + type_length - 2;
                    // After a 4-byte refill the length sits at index 2, so precision is at 4,
                    // height at 5-6 and width at 7-8, all big-endian.
                    if (marker == SOF0) { // start of frame
                        if (remaining < 9) // length:2, precision:1, height:2, width:2
                            raf.readFully(buffer, remaining, 9 - remaining);
                        this.imageHeight = readU16(buffer, cursor + 3, true);
                        this.imageWidth = readU16(buffer, cursor + 5, true);
                    }
                    // Seeking to the precomputed end skips the payload whether or not the SOF0
                    // bytes were read.
                    raf.seek(segmentEnd);
                    // refresh remaining data and cursor to start
                    // read next marker
                    raf.readFully(buffer, 0, 4);
                    cursor = 0;
                    remaining = 4;
            }
        }
    }

    /**
     * 读取16位值
     *
     * @param buffer buffer
     * @param start  start offset
     * @return 16位值
     */
    private static int readU16(byte[] buffer, int start, boolean big_endian) {
        // Builds an unsigned 0..65535 value; bytes 01 02 give 258 big-endian and 513
        // little-endian.
        int value = 0;
        if (big_endian) {
            value = ((buffer[start] & 0xFF) << 8) + (buffer[start + 1] & 0xFF);
        } else {
            value = (buffer[start] & 0xFF) + ((buffer[start + 1] & 0xFF) << 8);
        }
        return value;
    }

    /**
     * 读取32位值
     *
     * @param buffer buffer
     * @param start  start offset
     * @return 32位值
     */
    private static int readU32(byte[] buffer, int start, boolean big_endian) {
        // Builds an int from four bytes; values of 2^31 or more wrap to negative. Example: 00 00
        // 00 08 big-endian gives 8.
        int value;
        if (big_endian) {
            value = ((buffer[start] & 0xFF) << 24) + ((buffer[start + 1] & 0xFF) << 16)
                    + ((buffer[start + 2] & 0xFF) << 8) + (buffer[start + 3] & 0xFF);
        } else {
            value = (buffer[start] & 0xFF) + ((buffer[start + 1] & 0xFF) << 8)
                    + ((buffer[start + 2] & 0xFF) << 16) + ((buffer[start + 3] & 0xFF) << 24);
        }
        return value;
    }

    /**
     * Reads one IFD at the current file position: a 2-byte entry count, then 12-byte entries of
     * id, type, component count and a 4-byte value or offset. Listed ids are decoded into text,
     * the EXIF and GPS pointer tags are recorded, and any out-of-entry read seeks back so entries
     * stay in sequence. A count above 64 skips the whole IFD; an entry with more than 256
     * components is skipped but still consumed. Decoding overwrites the caller's buffer.
     */
    private final void readIfd(RandomAccessFile file, byte[] buffer, boolean big_endian) throws IOException {
        file.readFully(buffer, 0, 2); // tag count
        int tagCount = readU16(buffer, 0, big_endian);
        if (tagCount < 0 || tagCount > 64)
            return; // invalid tag count
        for (int i = 0; i < tagCount; i++) {
            file.readFully(buffer, 0, 12); // read one ifd entry
            int tagId = readU16(buffer, 0, big_endian);
            int tagType = readU16(buffer, 2, big_endian);
            int componentCount = readU32(buffer, 4, big_endian);
            if (componentCount > 256)
                continue; // ignore too big
            // For values of at most 4 bytes this field holds the value itself, decoded from its
            // first byte; otherwise it is an offset from tiffStart.
            int data = readU32(buffer, 8, big_endian);
            switch (tagId) {
                case TAG_GPS_LATITUDE_REF:
                case TAG_GPS_LATITUDE:
                case TAG_GPS_LONGITUDE_REF:
                case TAG_GPS_LONGITUDE:
                case TAG_MAKE:
                case TAG_MODEL:
                case TAG_DATE_TIME:
                case TAG_EXPOSURE_TIME:
                case TAG_F_NUMBER:
                case TAG_ISO_SPEED_RATINGS:
                case TAG_DATE_TIME_ORIGINAL:
                case TAG_EXPOSURE_INDEX:
                    // entry size: tag:2, type:2, compCount:4, <data>: 4
                    // bytes, BYTE, ASCII: 1, SHORT: 2
                    int dataSize = 0;
                    // Bytes per component by type; any other type leaves 0, so nothing is read and
                    // the decode switch below stores nothing. Example: a rational with count 3
                    // gives 24, more than 4, so it is read from its offset.
                    switch (tagType) {
                        case TIFF_BYTE:
                        case TIFF_ASCII:
                        case TIFF_UNDEFINED:
                            dataSize = componentCount * 1;
                            break;
                        case TIFF_USHORT:
                            dataSize = componentCount * 2;
                            break;
                        case TIFF_ULONG:
                        case TIFF_LONG:
                            dataSize = componentCount * 4;
                            break;
                        case TIFF_ULL:
                        case TIFF_LL:
                            dataSize = componentCount * 8;
                            break;
                    }
                    // valueOffset stays -1 for inline values and becomes an absolute file position
                    // otherwise, which the GPS write in parse uses.
                    boolean needRead = dataSize > 4;
                    int dataCursor = 0;
                    long valueOffset = -1;
                    if (needRead) {
                        // value does not fit in the entry, read it from its offset
                        valueOffset = tiffStart + data;
                        // store current position
                        long currentOffset = file.getFilePointer();
                        // read value
                        file.seek(valueOffset);
                        // At most 256 components of 8 bytes, 2048 bytes, can be requested, which
                        // fits the buffer.
                        file.readFully(buffer, 0, Math.min(dataSize, buffer.length));
                        // restore to previous position
                        file.seek(currentOffset);
                    } else {
                        // copy 4 bytes of value
                        for (int index = 0; index < 4; index++)
                            buffer[dataCursor++] = buffer[8 + index];
                    }
                    // Both the inline copy and the offset read put the value at index 0.
                    dataCursor = 0;
                    String str = null;
                    switch (tagType) {
                        case TIFF_ASCII:
                            // trim also drops the trailing NUL of TIFF strings, since it removes
                            // characters up to space; example Canon plus NUL with count 6 gives
                            // Canon. Bytes are decoded with the platform default charset.
                            str = new String(buffer, dataCursor, componentCount).trim();
                            break;
                        // Bytes print as signed Java bytes joined by commas, so 200 appears as
                        // -56.
                        case TIFF_BYTE:
                        case TIFF_UNDEFINED: {
                            StringBuilder sb = new StringBuilder();
                            for (int index = componentCount - 1, index_ = 0; index_ < componentCount; index_++) {
                                sb.append((int) buffer[dataCursor++]);
                                if (index_ < index)
                                    sb.append(',');
                            }
                            str = sb.toString();
                            break;
                        }
                        // Unsigned 16-bit values in the TIFF byte order, joined by commas.
                        case TIFF_USHORT: {
                            StringBuilder sb = new StringBuilder();
                            for (int index = componentCount - 1, index_ = 0; index_ < componentCount; index_++) {
                                sb.append(readU16(buffer, dataCursor, big_endian));
                                if (index_ < index)
                                    sb.append(',');
                                dataCursor += 2;
                            }
                            str = sb.toString();
                            break;
                        }
                        // Both 32-bit types print through readU32, so values of 2^31 or more
                        // appear negative.
                        case TIFF_ULONG:
                        case TIFF_LONG: {
                            StringBuilder sb = new StringBuilder();
                            for (int index = componentCount - 1, index_ = 0; index_ < componentCount; index_++) {
                                sb.append(readU32(buffer, dataCursor, big_endian));
                                if (index_ < index)
                                    sb.append(',');
                                dataCursor += 4;
                            }
                            str = sb.toString();
                            break;
                        }
                        // Each component prints as numerator/denominator, joined by commas;
                        // example latitude 51/1,30/1,1234/100.
                        case TIFF_ULL: // ulong/ulong
                        case TIFF_LL: {
                            StringBuilder sb = new StringBuilder();
                            for (int index = componentCount - 1, index_ = 0; index_ < componentCount; index_++) {
                                sb.append(readU32(buffer, dataCursor, big_endian));
                                sb.append('/');
                                dataCursor += 4;
                                sb.append(readU32(buffer, dataCursor, big_endian));
                                if (index_ < index)
                                    sb.append(',');
                                dataCursor += 4;
                            }
                            str = sb.toString();
                            break;
                        }
                    }
                    // Empty results, such as unknown types that leave str null, are not stored.
                    // For the paired date and ISO tags, getTag then falls back to the other
                    // tag.
                    if (!StringUtils.isEmpty(str))
                        tags.put(tagId, new Tag(tagId, tagType, componentCount, valueOffset, str, needRead));
                    break;
                // 分目录
                case TAG_EXIF_OFFSET:
                    // Kept as an offset from tiffStart and followed by parse after IFD0 is done;
                    // never stored in tags.
                    exifIfdOffset = data;
                    break;
                case TAG_GPS_INFO:
                    gpsIfdOffset = data;
                    break;
                // 忽略的Tag
                default:
                    break;
            }
        }
    }

    /**
     * Returns the index just past the first occurrence of bytes in buffer, or -1 when absent or
     * bytes is null. Each start is screened by the first and last byte before the middle is
     * compared, and only starts below buff_size minus the pattern length are tried. Example:
     * exif:GPSLatitude, 16 bytes, found at 100 returns 116.
     */
    private static int findMarker(byte[] buffer, byte[] bytes, int buff_size) {
        if (bytes == null)
            return -1;
        int m_length = bytes.length, m_length_ = bytes.length - 1, max_buff = buff_size - m_length;
        for (int index = 0, index_; index < max_buff; index++) {
            if (buffer[index] != bytes[0] || buffer[index + m_length_] != bytes[m_length_])
                continue;
            // 匹配到首尾
            for (index_ = 1; index_ < m_length_; index_++) {
                if (buffer[index + index_] != bytes[index_])
                    break;
            }
            // index_ reaches m_length_ only when the inner loop met no mismatch.
            if (index_ >= m_length_)
                // 匹配完(即whole)
                return index + m_length;
        }
        return -1;
    }

    /**
     * Replaces each digit 1-9 in buffer[start..end), at most 126 bytes, with 0 and writes that
     * span back only if something changed. Commas, dots, 0 and letters stay, so the text keeps its
     * length and the segment layout is unchanged; example 51,30.5N becomes 00,00.0N. The file
     * position is exifSegmentStart + 18 + start, matching where parse loaded the buffer.
     */
    private final void zeroDigits(RandomAccessFile file, byte[] buffer, int[] bounds) throws IOException {
        int start = bounds[0], end = bounds[1];
        // at most 126 bytes of the value are rewritten
        int length = Math.min(126, end - start);
        // A start of -1 from a missing name, or an end still -1, fails this check and nothing is
        // written.
        if (start >= 0 && end > start) {
            int digitCount = 0;
            for (int index = 0, index_ = start; index < length; index++, index_++) {
                if ('1' <= buffer[index_] && buffer[index_] <= '9') {
                    buffer[index_] = (byte) '0';
                    digitCount++;
                }
            }
            if (digitCount != 0) {
                file.seek(exifSegmentStart + 4 + 14 + start);
                file.write(buffer, start, length);
            }
        }
    }

    /**
     * @param buffer 缓冲区
     * @param bounds 要改变的SIZE边界 0:start,1:end
     * @param maxSize 最大缓冲区大小
     */
    private static void findValueBounds(byte[] buffer, int[] bounds, int maxSize) {
        // From the byte after the name, two forms are accepted: = then a quoted value, bounded
        // between the quotes, or > then text bounded up to the next <. Whitespace is skipped
        // anywhere.
        if (bounds[0] < 0)
            return;
        // prev becomes 2 to stop the scan, at the value end or at a character that fits neither
        // form; equal, quote and gt record which delimiters were met.
        int start = bounds[0], prev = 0;
        boolean equal = false, quote = false, gt = false;
        // If maxSize is reached before an end is found, bounds[1] keeps -1 and the caller writes
        // nothing.
        for (int index = start; index < maxSize; index++) {
            switch (buffer[index]) {
                case 0x09:
                case 0x0A:
                case 0x0D:
                case 0x20:
                    break;
                case '<': // meet '<',finished
                    if (!equal && gt) {
                        prev = 2;
                        bounds[1] = index;
                    }
                    break;
                // Example: ="51,30.5N" sets start after the first quote and end at the second,
                // bounding 51,30.5N.
                case '"':
                    if (!gt && equal) {
                        if (quote) {
                            prev = 2;
                            bounds[1] = index;
                        } else {
                            quote = true;
                            bounds[0] = index + 1;
                        }
                    }
                    break;
                case '=':
                    if (!gt) // meet '=' but not meet '>'
                        equal = true;
                    break;
                // After >, later = and quote characters are ignored, so element text may contain
                // them.
                case '>':
                    if (!equal) {
                        gt = true;
                        bounds[0] = index + 1;
                    }
                    break;
                default:
                    // other chars are only allowed inside a quoted value or after '>'
                    if (!gt && (!equal || !quote))
                        prev = 2;
                    break;
            }
            // has meet '"', and now meet '"', stop
            // has meet '=', and now meet other chars, stop
            // has meet '>', and now meet '<', stop
            if (prev == 2)
                break;
        }
    }

    /**
     * Immutable record of one decoded entry: id, TIFF type, component count, absolute value
     * position (-1 when the value sat inside the entry), decoded text, and whether the value was
     * read from that position.
     */
    static final class Tag {
        public final int tagId;
        public final int type;
        public final int count;
        public final long offset;
        public final String value;
        public final boolean external;

        public Tag(int tagId, int type, int count, long offset, String value, boolean external) {
            this.tagId = tagId;
            this.type = type;
            this.count = count;
            this.offset = offset;
            this.value = value;
            this.external = external;
        }

        @Override
        public final String toString() {
            return value == null ? "" : value;
        }
    }

    /**
     * TIFF tag type
     */
    private static final int TIFF_BYTE = 1;
    /**
     * TIFF field type codes as found in an IFD entry's type field; types not listed here decode to
     * nothing.
     */
    private static final int TIFF_ASCII = 2;
    private static final int TIFF_USHORT = 3;
    private static final int TIFF_ULONG = 4;
    /**
     * Codes 9 and 10 share the decoding paths of 4 and 5, all through readU32.
     */
    private static final int TIFF_LONG = 9;
    private static final int TIFF_ULL = 5; // ulong/ulong
    private static final int TIFF_LL = 10; // long/long
    // 用于二进制数据
    private static final int TIFF_UNDEFINED = 7;

    /**
     * ifd tags
     */
    public static final int TAG_GPS_LATITUDE_REF = 0x0001;
    /**
     * GPS ids 1-4 are small numbers that can clash with ids in other IFDs; since tags is keyed by
     * id alone, the GPS IFD, parsed last, wins any clash.
     */
    public static final int TAG_GPS_LATITUDE = 0x0002;
    public static final int TAG_GPS_LONGITUDE_REF = 0x0003;
    public static final int TAG_GPS_LONGITUDE = 0x0004;
    private static final int TAG_MAKE = 0x010F;
    public static final int TAG_MODEL = 0x0110;
    public static final int TAG_DATE_TIME = 0x0132; // 修改日期：日期和时间
    public static final int TAG_EXPOSURE_TIME = 0x829A;
    public static final int TAG_F_NUMBER = 0x829D;
    /**
     * Pointer tags: their 4-byte value is a sub-IFD offset from tiffStart, recorded by readIfd
     * rather than stored in tags.
     */
    private static final int TAG_EXIF_OFFSET = 0x8769; // EXIF子IFD的偏移
    private static final int TAG_GPS_INFO = 0x8825;
    public static final int TAG_ISO_SPEED_RATINGS = 0x8827;
    private static final int TAG_DATE_TIME_ORIGINAL = 0x9003; // 创建日期：日期和时间
    private static final int TAG_EXPOSURE_INDEX = 0xA215;

	/**
	 * JPEG marker codes, the byte after FF; EXIF and other metadata share APP1, which is why parse
	 * tests for the Exif identifier.
	 */
	private static final int APP1 = 0xE1; // APP1: exif producer
	private static final int SOI = 0xD8; // start of jpeg_image
	private static final int EOI = 0xD9; // end of jpeg_image
	private static final int SOS = 0xDA; // start of scan
	private static final int SOF0 = 0xC0; // start of frame
}
