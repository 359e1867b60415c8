/*
 * Answers dictionary lookups over two parallel sets of binary files, chosen by setId 0 or 1, each
 * opened as XorRandomAccessFile. search and findRanges binary-search sorted 8-byte pointer tables
 * (word index, suffix) whose entries name records whose key bytes are compared with compareWord.
 * fetchRecordFields and readRawRecords turn a record number into field text through the 16-byte
 * index file and the primary file. findOffsets links a record to record numbers in another set.
 * Every seek and its reads run under the matching static per-set lock, because the seek position
 * is shared by all readers of a handle.
 */
package com.mibetia.dict.index;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class DictionaryIndex
{
	private static final String TAG = DictionaryIndex.class.getName();
	/**
	 * One 512-byte scratch buffer per set, static and so shared by every instance; it is only
	 * touched under the same set's primaryLocks.
	 */
	private static final byte[][] readBuffers = {new byte[512], new byte[512]};

	/**
	 * Each name array holds the file name for set 0 then set 1, relative to basePath.
	 */
	private static final String[] primaryNames = {"l1", "l2"};
	private static final String[] indexNames = {"l11", "l22"};
	private static final String[] sortedIndexNames = {"l12", "l21"};
	private static final String[] sectionNames = {"l13", "l23"};
	private static final String[] offsetNames = {"l33", "l44"};
	private static final String[] contentNames = {"l3", "l4"};
	private static final String[] wordIndexNames = {"l14", "l24"};
	private static final String[] suffixNames = {"l31", "l41"};

	/**
	 * One static lock per file kind and set, shared across instances, so two DictionaryIndex
	 * objects reading the same set serialize on the same lock.
	 */
	private static final Object[] indexLocks = {new Object(), new Object()};
	private static final Object[] primaryLocks = {new Object(), new Object()};
	private static final Object[] offsetLocks = {new Object(), new Object()};
	private static final Object[] contentLocks = {new Object(), new Object()};
	private static final Object[] sortLocks = {new Object(), new Object()};
	private static final Object[] wordLocks = {new Object(), new Object()};
	private static final Object[] suffixLocks = {new Object(), new Object()};

	private XorRandomAccessFile[] primaryFiles = new XorRandomAccessFile[2];
	private XorRandomAccessFile[] indexFiles = new XorRandomAccessFile[2];
	private XorRandomAccessFile[] wordIndexFiles = new XorRandomAccessFile[2];
	private XorRandomAccessFile[] sortedIndexFiles = new XorRandomAccessFile[2];
	private XorRandomAccessFile[] contentFiles = new XorRandomAccessFile[2];
	private XorRandomAccessFile[] offsetFiles = new XorRandomAccessFile[2];
	private XorRandomAccessFile[] suffixFiles = new XorRandomAccessFile[2];

	/**
	 * Lengths cached once in the constructor and used as end-of-file bounds by the readers.
	 */
	private long[] indexLengths = new long[2];
	private long[] offsetLengths = new long[2];
	private long[] wordIndexLengths = new long[2];
	private long[] suffixLengths = new long[2];

	/**
	 * Per-set cache of 17 sampled keys from the sorted index, filled lazily by findOffsets.
	 */
	private int[][] blockCache = new int[2][];
	/**
	 * Per-set cancellation flags set by markCancelled, polled and then reset by findRanges.
	 */
	private volatile boolean[] cancelled = {false, false};
	private String basePath;

	/**
	 * Opens all seven reader files of both sets and caches four of their lengths; any missing file
	 * throws here, so a constructed index has every handle open.
	 */
	public DictionaryIndex(String path) throws IOException
	{
		basePath = path;

		for(int i = 0; i < primaryNames.length; i++)
		{
			// Each file is opened read-only with its own int argument to XorRandomAccessFile; the
			// same file kind uses a different value in each set.
			primaryFiles[i] = new XorRandomAccessFile(basePath + '/' + primaryNames[i], "r", i == 0 ? 223 : 193);
			indexFiles[i] = new XorRandomAccessFile(basePath + '/' + indexNames[i], "r", i == 0 ? 23 : 157);
			indexLengths[i] = indexFiles[i].length();

			wordIndexFiles[i] = new XorRandomAccessFile(basePath + '/' + wordIndexNames[i], "r", i == 0 ? 179 : 107);
			wordIndexLengths[i] = wordIndexFiles[i].length();

			sortedIndexFiles[i] = new XorRandomAccessFile(basePath + '/' + sortedIndexNames[i], "r", i == 0 ? 151 : 239);
			contentFiles[i] = new XorRandomAccessFile(basePath + '/' + contentNames[i], "r", i == 0 ? 167 : 71);

			offsetFiles[i] = new XorRandomAccessFile(basePath + '/' + offsetNames[i], "r", i == 0 ? 199 : 137);
			offsetLengths[i] = offsetFiles[i].length();

			suffixFiles[i] = new XorRandomAccessFile(basePath + '/' + suffixNames[i], "r", i == 0 ? 241 : 89);
			suffixLengths[i] = suffixFiles[i].length();

			// Opened and closed only so that a missing section file fails construction. loadSectionFile
			// reads it later.
			new FileInputStream(basePath + '/' + sectionNames[i]).close();
		}
	}

	/**
	 * Closes the seven handles of both sets; the section file is never held open, so it needs no
	 * close here.
	 */
	public final void close() throws IOException
	{
		for(int i = 0; i < primaryNames.length; i++)
		{
			primaryFiles[i].close();
			indexFiles[i].close();
			wordIndexFiles[i].close();
			sortedIndexFiles[i].close();
			contentFiles[i].close();
			offsetFiles[i].close();
			suffixFiles[i].close();
		}
	}

	/**
	 * Reads the whole section file of setId into a new array on each call, cast to an int length.
	 */
	protected final byte[] loadSectionFile(int setId) throws IOException
	{
		XorRandomAccessFile raf = new XorRandomAccessFile(basePath + '/' + sectionNames[setId], "r", setId == 0 ? 79 : 47);
		byte[] ret = new byte[(int) raf.length()];
		raf.read(ret);
		raf.close();

		return ret;
	}

	/**
	 * Binary search over the 8-byte word index, where the field's byteOffset picks one of the two
	 * ints. Returns the record number stored in the entry, not the entry's position. On an exact
	 * hit it walks back to the first equal entry. Otherwise it returns the lower neighbour if the
	 * word sorts at or before it, else the upper one, or the lower one when the upper lies past the end.
	 */
	public final int search(String word, IndexField field, int setId) throws IOException
	{
		if(field == IndexField.WORD || field == IndexField.WORDNORM)
		{
			// Each word-index entry is 8 bytes, so right is the last entry number, e.g. an 80-byte
			// file gives 10 entries and right 9.
			int right = (int) wordIndexLengths[setId] / 8 - 1;
			int left = 0;
			int mid;
			int offset;
			byte[] val;
			char[] c = word.toCharArray();
			// The word lock is held while readRawRecords takes indexLocks and primaryLocks inside
			// it.
			synchronized(wordLocks[setId])
			{
				while(true)
				{
					mid = left + (right - left) / 2;
					// The entry at mid holds a record number; that record's field bytes are what
					// gets compared.
					val = (byte[]) readRawRecords(offset = readWordOffset(mid, setId, field.byteOffset), setId, field)[0];

					int compVal = compareWord(val, c, false);
					if(compVal == 0)
					{
						//Move back to find the first match.
						while((--mid) >= 0 && compareWord((byte[]) readRawRecords(readWordOffset(mid, setId, field.byteOffset), setId, field)[0], c, false) == 0)
						{
							//Do Nothing
						}

						// The walk back stops on the first smaller entry or at -1, so mid + 1 is
						// the first equal entry.
						return readWordOffset(mid + 1, setId, field.byteOffset);
					}
					else
					{
						if(compVal < 0)
						{
							// Bounds move to mid, not past it, so the loop only ends on a hit or
							// once left and right are adjacent.
							left = mid;
						}
						else
						{
							right = mid;
						}
									
						if(right - left == 1)
						{
							// With adjacent bounds the lower entry is tried first and wins
							// whenever its word sorts at or after the search word.
							offset = readWordOffset(left, setId, field.byteOffset);
							if(compareWord((byte[]) readRawRecords(offset, setId, field)[0], c, false) >= 0)
							{
								return offset;
							}
							int retLower = offset;

							offset = readWordOffset(right, setId, field.byteOffset);

							//We've run out of results and cannot proceed further.
							if(offset == -1)
							{
								return retLower;
							}

							//Return the upper result if we didn't find a match nearby.
							return offset;
						}
					}
				}
			}
		}

		throw new IllegalArgumentException("Searching for this field is not supported:" + field);
	}

	/**
	 * Converts an entry number to a byte position, e.g. index 3 with byteOffset 4 reads at 28;
	 * callers must already hold wordLocks, since no lock is taken here.
	 */
	private int readWordOffset(int index, int setId, int byteOffset) throws IOException
	{
		index = index * 8 + byteOffset;
		if(index < wordIndexLengths[setId])
		{
			wordIndexFiles[setId].seek(index);

			return wordIndexFiles[setId].readInt();
		}

		return -1;
	}

	/**
	 * Same layout as readWordOffset, but takes the suffix lock itself, and positions past the
	 * suffix file give -1.
	 */
	private int readSuffixOffset(int index, int setId, int byteOffset) throws IOException
	{
		index = index * 8 + byteOffset;
		if(index < suffixLengths[setId])
		{
			synchronized(suffixLocks[setId])
			{
				suffixFiles[setId].seek(index);

				return suffixFiles[setId].readInt();
			}
		}

		return -1;
	}

	/**
	 * A setId outside 0..1 flags both sets.
	 */
	protected final void markCancelled(int setId)
	{
		if(setId < 0 || setId >= 2)
		{
			cancelled[0] = true;
			cancelled[1] = true;
		}
		else
		{
			cancelled[setId] = true;
		}
	}

	protected final void clearCancelled(int setId)
	{
		if(setId < 0 || setId >= 2)
		{
			cancelled[0] = false;
			cancelled[1] = false;
		}
		else
		{
			cancelled[setId] = false;
		}
	}

	/**
	 * Finds the suffix entries from start (inclusive) to end (exclusive), then gathers the ints
	 * their offset records point to in the content file, up to limit; returns null when cancelled
	 * or when nothing matches.
	 */
	protected final int[] findRanges(String start, String end, KeyType type, int setId, int limit) throws IOException
	{
		int[] ret = new int[2];
		for(int k = 0; k < ret.length; k++)
		{
			int left = 0;
			// The live file length is used here rather than a cached one; entries are 8 bytes.
			int right = (int) suffixFiles[setId].length() / 8 - 1;
			int mid;
			char[] c;
			if(k == 0)
			{
				c = start.toCharArray();
			}
			else
			{
				c = end.toCharArray();
			}

			byte[] val2;
			int value;
			do
			{
				mid = left + (right - left) / 2;
				// The suffix entry names an offset record; its key bytes for type are compared
				// with the bound.
				val2 = (byte[]) readEntryBytes(readSuffixOffset(mid, setId, type.byteOffset), type, setId);

				value = compareWord(val2, c, false);
				if(value == 0)
				{
					//Move back to find the first match.
					while((--mid) >= 0 && compareWord((byte[]) readEntryBytes(readSuffixOffset(mid, setId, type.byteOffset), type, setId), c, false) == 0)
					{
						//Do nothing
					}

					// mid is now the first equal entry: kept as is for start, while for end ret[1]
					// is the entry before it, which keeps keys equal to end out.
					mid++;
					if(k == 0)
					{
						ret[0] = mid;
					}
					else
					{
						ret[1] = mid - 1;
					}
					break;
				}
				else
				{
					if(value < 0)
					{
						left = mid;
					}
					else
					{
						right = mid;
					}

					if(right - left == 1)
					{
						// Resolves the adjacent pair: for start the result is the first of the two
						// not below start, or -1 if both are below; for end it is the last of the
						// two below end, or -1 if neither is.
						if(left == mid)
						{
							value = compareWord((byte[]) readEntryBytes(readSuffixOffset(right, setId, type.byteOffset), type, setId), c, false);
							if(k == 0)
							{
								ret[k] = value >= 0 ? right : -1;
							}
							else
							{
								ret[k] = value >= 0 ? left : right;
							}
						}
						else
						{
							value = compareWord((byte[]) readEntryBytes(readSuffixOffset(left, setId, type.byteOffset), type, setId), c, false);
							if(k == 0)
							{
								ret[k] = value < 0 ? right : left;
							}
							else
							{
								ret[k] = value < 0 ? left : -1;
							}
						}

						break;
					}
				}
			}
			while(true);
		}

		// Cancellation is only noticed after both bounds are found; the flag is cleared so the
		// next search runs.
		if(cancelled[setId])
		{
			Log.d("DatabaseHandler", "Search has been cancelled");
			cancelled[setId] = false;

			return null;
		}

		// A bound is -1 only when no key lies on its side, so nothing matches.
		if(ret[0] < 0 || ret[1] < 0 || ret[0] > ret[1])
		{
			return null;
		}

		// From here on ret[1] is exclusive.
		ret[1] += 1;

		int total = 0;
		int[][] offsets = new int[ret[1] - ret[0]][2];
		for(int j = ret[0]; j < ret[1]; j++)
		{
			synchronized(offsetLocks[setId])
			{
				// Offset records are 12 bytes; the INDICES pair gives a byte range in the content
				// file. offsetLocks is held while readSuffixOffset takes suffixLocks.
				offsetFiles[setId].seek(readSuffixOffset(j, setId, type.byteOffset) * 12 + KeyType.INDICES.byteOffset);
				offsets[j - ret[0]][0] = offsetFiles[setId].readInt();
				offsets[j - ret[0]][1] = offsetFiles[setId].readInt();
				// Each range holds 4-byte ints, e.g. a pair (100, 112) adds 3 to total.
				total += (offsets[j - ret[0]][1] - offsets[j - ret[0]][0]) / 4;
			}
		}

		// A limit of -1 means no cap; otherwise the array is cut to limit.
		int[] matches = limit == -1 ? new int[total] : new int[Math.min(limit, total)];
		int counter = 0;

		for(int[] offset : offsets)
		{
			synchronized(contentLocks[setId])
			{
				contentFiles[setId].seek(offset[0]);

				for(int j = 0; j < (offset[1] - offset[0]) / 4; j++)
				{
					if(cancelled[setId])
					{
						Log.d("DatabaseHandler", "Search has been cancelled");
						cancelled[setId] = false;

						return null;
					}

					// Once the array is full it is returned at once, even part way through a
					// range.
					if(counter >= matches.length)
					{
						return matches;
					}
					matches[counter] = contentFiles[setId].readInt();
					// A value already collected is stored as -1 but still uses a slot, so the
					// result can hold -1 entries.
					for(int a = 0; a < counter; a++)
					{
						if(matches[a] == matches[counter])
						{
							matches[counter] = -1;
							break;
						}
					}

					counter++;
				}
			}
		}

		return matches;
	}

	/**
	 * Compares UTF-8 key bytes with c and returns negative, zero or positive like a comparator,
	 * skipping hyphens that differ on either side.
	 */
	public static int compareWord(byte[] val, char[] c, boolean caseSensitive)
	{
		// length starts as the byte count and drops by one per continuation byte decoded, so after
		// a full pass it is the character count.
		int i = 0, j = 0, length = val.length, ret;
		char a = '\0';
		while(i < val.length && j < c.length)
		{
			byte b = val[i++];
			// A 110xxxxx lead takes one continuation byte, e.g. 0xC3 0xA9 gives (3 << 6) | 0x29 =
			// 0xE9; a 1110xxxx lead takes two.
			if((b & 0xC0) == 0xC0)
			{
				length--;

				if((b & 0xE0) == 0xE0)
				{
					length--;
					if((b & 0xF0) == 0xF0)
					{
						//TODO: This is NOT correct; the previous character is reused.
						length--;
						Log.e("ERROR!", "Implement me!!!!!!!");
					}
					else
					{
						a = (char) (((b & 0x0f) << 12) | ((val[i++] & 0x3f) << 6) | (val[i++] & 0x3f));
					}
				}
				else
				{
					a = (char) (((b & 0x1f) << 6) | (val[i++] & 0x3f));
				}
			}
			else
			{
				a = (char) b;
			}

			// Only the stored character is lowercased; c is compared as given, so a
			// case-insensitive match needs a lowercase c.
			if(!caseSensitive)
			{
				a = Character.toLowerCase(a);
			}

			ret = a - c[j++];
			if(ret != 0)
			{
				// An unmatched hyphen in the stored word is skipped and the same query character
				// is tried against the next stored one.
				if(a == '-')
				{
					j--;
					continue;
				}

				// An unmatched hyphen in the query is skipped by comparing the stored character
				// with the next query character.
				if(c[j - 1] == '-' && j < c.length)
				{
					ret = a - c[j++];
				}

				if(ret != 0)
				{
					return ret;
				}
			}
		}

		// Equal characters leave the length difference, so a prefix sorts first; stored "e-mail"
		// against "email" matches by character but returns 6 - 5 = 1.
		return length - c.length;
	}

	/**
	 * Gets a number of records from the index file using absolute index numbers.
	 *
	 * @param start The first absolute index to return.
	 * @param end The index after the last one to return.
	 * @return An Object[] containing one Object[] of field values per index, or
	 * null if the range is empty
	 */
	protected final Object[] fetchRecords(int start, int end, int setId, int resultsId, IndexField[][] indexList) throws IOException
	{
		// Records are 16 bytes, e.g. a 160-byte index file holds 10, so an end of 12 becomes 10.
		if(end * 16 > indexFiles[setId].length())
		{
			end = (int) indexFiles[setId].length() / 16;
		}

		if(end <= start)
		{
			return null;
		}

		Object[] ret = new Object[end - start];
		for(int i = start; i < end; i++)
		{
			ret[i - start] = fetchRecordFields(i, setId, resultsId, indexList);
		}

		return ret;
	}

	protected final Object[] fetchRecordFields(int index, int setId, int resultsId, IndexField[][] indexList) throws IOException
	{
		// One slot per field of setId, plus a final slot for the linked records' fields.
		Object[] fields = new Object[indexList[setId].length + 1];

		int i = 0;
		for(IndexField field : indexList[setId])
		{
			String ret;
			int last, previous;

			synchronized(indexLocks[setId])
			{
				indexFiles[setId].seek(index * 16 + field.byteOffset);

				last = indexFiles[setId].readInt();
				// A field ends where the following int in the index file points; at the end of the
				// file the primary file length minus one is used instead.
				previous = index * 16 + field.byteOffset + 4 < indexLengths[setId] ? indexFiles[setId].readInt() : (int) primaryFiles[setId].length() - 1;
			}
			if(previous <= last)
			{
				ret = "";
			}
			else
			{
				synchronized(primaryLocks[setId])
				{
					primaryFiles[setId].seek(last);
					primaryFiles[setId].read(readBuffers[setId], 0, previous - last);
					// The String is built inside the lock because readBuffers is shared by every
					// instance; it is decoded with the platform default charset.
					ret = new String(readBuffers[setId], 0, previous - last);
				}
			}
			fields[i++] = ret;
		}

		// resultsId selects both the set of the linked records and which entry of indexList lists
		// their fields.
		int[] resultSet = findOffsets(setId, index);
		Object[][] resultSetFields = new Object[resultSet.length][indexList[resultsId].length];
		fields[fields.length - 1] = resultSetFields;

		int count = 0;
		for(int resultIndex : resultSet)
		{
			int j = 0;
			for(IndexField field : indexList[resultsId])
			{
				String ret;
				int last, previous;
				synchronized(indexLocks[resultsId])
				{
					indexFiles[resultsId].seek(resultIndex * 16 + field.byteOffset);

					last = indexFiles[resultsId].readInt();

					previous = resultIndex * 16 + field.byteOffset + 4 < indexLengths[resultsId] ? indexFiles[resultsId].readInt() : (int) primaryFiles[resultsId].length() - 1;
				}
				if(previous <= last)
				{
					ret = "";
					resultSetFields[count][j++] = ret;
				}
				else
				{
					synchronized(primaryLocks[resultsId])
					{
						primaryFiles[resultsId].seek(last);
						primaryFiles[resultsId].read(readBuffers[resultsId], 0, previous - last);
						ret = new String(readBuffers[resultsId], 0, previous - last);
						resultSetFields[count][j++] = ret;
					}
				}
			}
			count++;
		}

		return fields;
	}

	private int[] findOffsets(int setId, int index) throws IOException
	{
		// The sorted index has 8-byte entries of a key int then a value int, ordered by key;
		// length is the last entry number.
		int length = (int) sortedIndexFiles[setId].length() / 8 - 1;

		int searchSize = 16;
		// The file is sampled at 17 evenly spaced entries, e.g. 1601 entries give length 1600,
		// incrementer 100 and samples at 0, 100, ..., 1600.
		double incrementer = (double) length / searchSize;

		synchronized(sortLocks[setId])
		{
			if(blockCache[setId] == null)
			{
				blockCache[setId] = new int[searchSize + 1];
				for(int i = 0; i < searchSize + 1; i++)
				{
					sortedIndexFiles[setId].seek((int) (i * incrementer) * 8);
					blockCache[setId][i] = sortedIndexFiles[setId].readInt();
				}
			}
		}

		int topLeft = 0;
		// topRight starts one past the last cache slot; the coarse search stops on an equal sample
		// or when the two bounds are adjacent.
		int topRight = blockCache[setId].length;

		int topMiddle;
		int middleValue;
		while(true)
		{
			topMiddle = topLeft + (topRight - topLeft) / 2;

			middleValue = blockCache[setId][topMiddle];
			if(middleValue < index)
			{
				topLeft = topMiddle;
			}
			else if(middleValue > index)
			{
				topRight = topMiddle;
			}
			else
			{
				break;
			}

			if(topRight - topLeft < 2)
			{
				middleValue = blockCache[setId][topMiddle = topLeft + (topRight - topLeft) / 2];

				break;
			}
		}

		// Cache slots are scaled back to entry numbers to bound the search in the file.
		int right = (int) (topRight * incrementer);
		int left = (int) (topLeft * incrementer);
		int actualMiddle = (int) (topMiddle * incrementer);

		int offset;
		// This loop ends only once an entry whose key equals index has been read.
		while(middleValue != index)
		{
			if(middleValue < index)
			{
				left = actualMiddle;
			}
			else
			{
				right = actualMiddle;
			}

			synchronized(sortLocks[setId])
			{
				sortedIndexFiles[setId].seek((actualMiddle = left + (right - left) / 2) * 8);

				middleValue = sortedIndexFiles[setId].readInt();
			}
		}

		synchronized(sortLocks[setId])
		{
			offset = actualMiddle;
			// Walks back to the entry before the first match (or -1); the increment below makes
			// offset the first match.
			while(--offset != -1)
			{
				sortedIndexFiles[setId].seek(offset * 8);
				if(sortedIndexFiles[setId].readInt() != index)
				{
					break;
				}
			}
		}

		offset++;

		synchronized(sortLocks[setId])
		{
			// Walks forward to one past the last match, stopping at the last entry.
			while(++actualMiddle <= length)
			{
				sortedIndexFiles[setId].seek(actualMiddle * 8);
				if(sortedIndexFiles[setId].readInt() != index)
				{
					break;
				}
			}
		}

		// E.g. keys equal to index at 4, 5 and 6 give offset 4, actualMiddle 7 and 3 results.
		int[] rec = new int[actualMiddle - 1 - offset + 1];
		int d = 0;
		synchronized(sortLocks[setId])
		{
			sortedIndexFiles[setId].seek(offset * 8);
			while(d < rec.length)
			{
				// Each entry's key int is skipped and its value int, a record number in the other
				// set, is kept.
				sortedIndexFiles[setId].skipBytes(4);
				rec[d++] = sortedIndexFiles[setId].readInt();
			}
		}

		return rec;
	}

	/**
	 * Reads the key bytes of one 12-byte offset record from the content file; the key ends at the
	 * following int, or at the content length minus one after the last record.
	 */
	private Object readEntryBytes(int index, KeyType field, int setId) throws IOException
	{
		int last, previous;
		synchronized(offsetLocks[setId])
		{
			offsetFiles[setId].seek(index * 12 + field.byteOffset);
			last = offsetFiles[setId].readInt();
			previous = index * 12 + field.byteOffset + 4 < offsetLengths[setId] ? offsetFiles[setId].readInt() : (int) contentFiles[setId].length() - 1;
		}
		if(previous <= last)
		{
			return "".getBytes();
		}

		synchronized(contentLocks[setId])
		{
			contentFiles[setId].seek(last);
			byte[] ret = new byte[previous - last];
			contentFiles[setId].read(ret);

			return ret;
		}
	}

	/**
	 * Reads the raw bytes of the given fields of one record.
	 */
	public final Object[] readRawRecords(int index, int setId, IndexField... fields) throws IOException
	{
		// Unlike fetchRecordFields, each field is read into its own new array, so no shared buffer
		// is involved; callers cast each element to byte[].
		byte[][] ret = new byte[fields.length][];

		for(int i = 0; i < ret.length; i++)
		{
			IndexField field = fields[i];
			int last, previous;

			synchronized(indexLocks[setId])
			{
				indexFiles[setId].seek(index * 16 + field.byteOffset);

				last = indexFiles[setId].readInt();
				previous = index * 16 + field.byteOffset + 4 < indexLengths[setId] ? indexFiles[setId].readInt() : (int) primaryFiles[setId].length() - 1;
			}
			if(previous <= last)
			{
				ret[i] = "".getBytes();
			}
			else
			{
				synchronized(primaryLocks[setId])
				{
					primaryFiles[setId].seek(last);
					ret[i] = new byte[previous - last];
					primaryFiles[setId].read(ret[i]);
				}
			}
		}

		return ret;
	}

	/**
	 * Uses the set-0 primary file; File.lastModified gives 0 for a missing file, which yields the
	 * epoch.
	 */
	public final Date getLastModified()
	{
		File f = new File(basePath + '/' + primaryNames[0]);

		return new Date(f.lastModified());
	}
}
