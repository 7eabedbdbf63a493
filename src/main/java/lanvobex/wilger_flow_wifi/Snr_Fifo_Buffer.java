package lanvobex.wilger_flow_wifi;

// FIFO buffer holding up to 'capacity' arrays of Snr values;
// when full, the oldest entry is dropped to make room for a new one.
public class Snr_Fifo_Buffer {
	private int buffer[][];
	private int count = 0;
	private int maxcapacity;
	public Snr_Fifo_Buffer(int capacity, int maxsnr) {
		maxcapacity = capacity;
		buffer = new int[capacity][maxsnr];
	}

	public boolean isEmpty() {
		if (count > 0)
			return false;
		return true;
	}

	public int size() {
		return count;
	}
	
	public int maxSize() {
		return maxcapacity;
	}

	public void add(int[] secval) {
		if (count >= maxcapacity)  // Shift down if at Max Capacity. FIFO in this case. 
		{
			for (int idx = 0; idx < count-1; ++idx)
				buffer[idx] = buffer[idx+1];
			count--;
		}
		// The caller's array is stored by reference, so later writes to it change this entry.
		buffer[count++] = secval;
	}

	public int[] remove() {
		// Returns the oldest entry and shifts the others down one place.
		int[] secval = buffer[0];
		for (int idx = 0; idx < count-1; ++idx)
			buffer[idx] = buffer[idx+1];
		count--;
		return secval;
	}
}
