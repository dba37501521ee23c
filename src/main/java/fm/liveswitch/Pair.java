/*
 * Two-item tuple, fixed at construction because the setters are private, whose equality compares
 * items position by position and treats two nulls as equal.
 */
package fm.liveswitch;

public class Pair<T1, T2>
{
	public Pair(T1 item1, T2 item2)
	{
		setItem1(item1);
		setItem2(item2);
	}

	private T1 _item1;
	private T2 _item2;

	public T1 getItem1()
	{
		return _item1;
	}
	private void setItem1(T1 value)
	{
		_item1 = value;
	}

	public T2 getItem2()
	{
		return _item2;
	}
	private void setItem2(T2 value)
	{
		_item2 = value;
	}

	@Override
	public boolean equals(Object obj)
	{
		Pair<T1, T2> other = Global.tryCast(obj, Pair.class);
		return other != null
			&& (other.getItem1() == null ? getItem1() == null : other.getItem1().equals((T1)getItem1()))
			&& (other.getItem2() == null ? getItem2() == null : other.getItem2().equals((T2)getItem2()));
	}

	@Override
	public int hashCode()
	{
		// Summing the hashes makes swapped pairs collide: (a, b) and (b, a) hash alike, though
		// equals tells them apart.
		return (getItem1() == null ? 0 : getItem1().hashCode()) + (getItem2() == null ? 0 : getItem2().hashCode());
	}
}
