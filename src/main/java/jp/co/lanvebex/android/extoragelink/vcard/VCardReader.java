package jp.co.lanvebex.android.extoragelink.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.vcard.VCardEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.lanvebex.android.extoragelink.mountusb.AOAInputStream;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;

/**
 * Reads a .vcf file on any storage the app knows. Info, when given, carries the charset found
 * by an earlier getInfo; null finds it again.
 */
public class VCardReader
{
	public static final int TYPE_GENERIC = 0;
	/**
	 * Files written in Shift_JIS, as Japanese phones do.
	 */
	public static final int TYPE_JAPANESE = 1;

	private static final Pattern VERSION = Pattern.compile("(?im)^VERSION:\\s*(\\d)\\.(\\d)");

	/**
	 * version is 21, 30 or 40 (0 when the file names none).
	 */
	public static VCardData.Info getInfo(final Context context, final Uri uri) throws IOException
	{
		final byte[] bytes = read(context, uri);
		final Charset charset = getCharset(bytes);
		final String text = new String(bytes, charset);
		final Matcher m = VERSION.matcher(text);
		final int version = m.find() ? Integer.parseInt(m.group(1) + m.group(2)) : 0;
		final int type = StandardCharsets.UTF_8.equals(charset) ? TYPE_GENERIC : TYPE_JAPANESE;
		return new VCardData.Info(version, type, charset.name(), VCardEntry.parse(text, charset).size());
	}

	/**
	 * One item per entry in file order; the first photo of each goes to a file in dir.
	 */
	public static List<VCardData.Item> getList(final Context context, final Uri uri, final File dir, final VCardData.Info info) throws IOException
	{
		final ContentResolver resolver = context.getContentResolver();
		final List<VCardData.Item> list = new ArrayList<>();
		for(final VCardEntry entry : parse(context, uri, info))
		{
			final String name = entry.getDisplayName();
			list.add(new VCardData.Item(name != null ? name : "", VCardPhoto.save(resolver, dir, entry)));
		}
		return list;
	}

	/**
	 * Inserts the entries whose file-order positions are selected as contacts of account.
	 */
	public static boolean import_(final Context context, final Uri uri, final VCardData.Info info, final VCardData.Position select, final Account account) throws Exception
	{
		final List<VCardEntry> entries = parse(context, uri, info);
		final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		for(int i = 0; i < entries.size(); i++)
		{
			if(select.contains(i))
			{
				entries.get(i).constructInsertOperations(account, operations);
			}
		}
		if(!operations.isEmpty())
		{
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		}
		return true;
	}

	private static List<VCardEntry> parse(final Context context, final Uri uri, final VCardData.Info info) throws IOException
	{
		final byte[] bytes = read(context, uri);
		final Charset charset = info != null ? Charset.forName(info.charset) : getCharset(bytes);
		return VCardEntry.parse(new String(bytes, charset), charset);
	}

	/**
	 * UTF-8 when the bytes decode as such, else Shift_JIS.
	 */
	private static Charset getCharset(final byte[] bytes)
	{
		try
		{
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
			return StandardCharsets.UTF_8;
		}
		catch(final CharacterCodingException e)
		{
			return Charset.forName("Shift_JIS");
		}
	}

	private static byte[] read(final Context context, final Uri uri) throws IOException
	{
		try(InputStream in = USBFileMgr.isMlfs(uri) ? new AOAInputStream(USBFileMgr.create(uri)) : context.getContentResolver().openInputStream(uri))
		{
			if(in == null)
			{
				throw new IOException(String.valueOf(uri));
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for(int n; (n = in.read(buffer)) > 0; )
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
