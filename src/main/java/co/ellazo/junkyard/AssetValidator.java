/*
 * Checks the game's bundled asset files against a fixed table of expected MD5 digests. The
 * constructor fills a map from asset path to digest text. createChecksum streams one internal
 * asset through a MessageDigest, getMD5Checksum turns those bytes into lowercase hex, and
 * checkFiles or assetValid compare that text with the stored entry. Any exception from reading or
 * hashing becomes a false result instead of being thrown. The map is the only state, and it is
 * public and mutable, so entries changed after construction change what later checks accept.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Each instance builds its own copy of the table in its constructor, so creating one runs several
 * hundred map insertions; holding on to one instance avoids repeating that work.
 */
public class AssetValidator
{
	/**
	 * Database of MD5 checksums to verify all internal assets match the original
	 * content.
	 */
	public HashMap<String, String> fileMD5 = new HashMap<String, String>();
	
	/**
	 * Creates a checksum for the given file.
	 * @param filename To checksum
	 * @return Completed MD5 hash
	 * @throws Exception On error
	 */
	public byte[] createChecksum(String filename) throws Exception
	{
		// Internal handles resolve against the application's packaged assets, so only bundled
		// files can be hashed here. If the path cannot be opened, read() throws, the exception
		// leaves this method, and both callers turn it into false.
		FileHandle fh = Gdx.files.internal(filename);
		// The stream is read to its end before close, so the whole file contributes to the digest;
		// a partial read would give a different hash and fail every comparison.
		InputStream fis = fh.read();
		
		// A fixed 1 KB buffer keeps memory use the same however large the asset is. For example, a
		// 3000-byte file is typically fed to the digest as 1024, 1024 and 952 bytes, though the
		// stream may hand back smaller pieces.
		byte[] buffer = new byte[1024];
		// A new digest object is made on every call, so separate calls share no hashing state. MD5
		// is an algorithm every Java platform must provide, so this lookup is expected to succeed.
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;
		
		do
		{
			// read may return fewer bytes than the buffer holds, which is why numRead, not
			// buffer.length, bounds the update below. It returns -1 only at end of stream, which
			// ends the loop.
			numRead = fis.read(buffer);
			
			// A return of 0 carries no data, so the guard skips the update and the loop reads
			// again instead of stopping. The -1 at end of stream also falls outside this guard.
			if(numRead > 0)
				complete.update(buffer, 0, numRead);
		}
		while(numRead != -1);
		
		// Closing happens only after the loop reaches end of stream.
		fis.close();
		// digest() completes the hash and returns 16 bytes for MD5; getMD5Checksum turns these
		// bytes into the text form stored in the table.
		return complete.digest();
	}
	
	/**
	 * Obtains the MD5 checksum of the given file.
	 * @param filename To checksum
	 * @return Printable checksum
	 * @throws Exception On error
	 */
	public String getMD5Checksum(String filename) throws Exception
	{
		// The raw digest is converted to text because the table stores hex strings, not byte
		// arrays, and comparison is done on strings.
		byte[] b = createChecksum(filename);
		// An empty starting string means that a zero-length digest would give an empty result, but
		// MD5 always yields 16 bytes, so the result is 32 characters.
		String result = "";
		
		// Each byte adds exactly two characters, which keeps the output aligned with the
		// 32-character strings in the table.
		for(int i=0;i<b.length;i++)
		{
			// Masking with 0xff turns the signed byte into 0..255, and adding 0x100 forces a
			// three-digit hex value whose first digit is dropped, so every byte becomes exactly
			// two lowercase digits. For example, byte -1 gives 255, plus 256 is 511, "1ff", then
			// "ff"; byte 5 gives 261, "105", then "05", keeping the leading zero that a plain
			// conversion would lose.
			result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring(1);
		}
		// The text is lowercase because Integer.toString in radix 16 uses lowercase letters, which
		// matches the form of every stored value.
		return result;
		
	}
	
	/**
	 * The table is filled once here, and checks made later compare against whatever it holds at
	 * that time. put replaces the value for a key that is already present, so listing the same
	 * path twice keeps only the later digest. Values need not be unique; only the paths are keys.
	 */
	public AssetValidator()
	{
		// Configuration files are hashed as raw bytes, so any edit to their content, including
		// whitespace or line-ending changes, changes the digest; the matching entry must be
		// updated at the same time or checkFiles returns false.
		fileMD5.put("config/achievement.xml", "e38758d621e174a7aa10a3aa217103b0");
		fileMD5.put("config/boss.xml", "eed247e4dc432cbaf1544c32cf41aa54");
		// Paths in subfolders are stored with forward slashes, matching the form handed to
		// Gdx.files.internal; a key written any other way fails the string lookup in assetValid.
		fileMD5.put("config/characters/1up.xml", "b9df30ec8b155ac4095ba8938ca1aa1b");
		fileMD5.put("config/characters/bird.xml", "ddc8fd50193ae12638735fc70952c382");
		fileMD5.put("config/characters/catnip.xml", "302a105aafd3a99dd80bc989619e5714");
		fileMD5.put("config/characters/codger.xml", "14589c7385b6163be704c3b5b7cb7a97");
		fileMD5.put("config/characters/coin.xml", "e6f1d7cd42d16e151547ff1254835075");
		fileMD5.put("config/characters/exit.xml", "d1f4763bb958b8a130375a7cc8bf662b");
		fileMD5.put("config/characters/flute.xml", "5bc8d9d154a68a4c11eab5f23e0d7c79");
		fileMD5.put("config/characters/gopher.xml", "bd15cf52e1392f9c05d26e92a1e4457a");
		fileMD5.put("config/characters/luiz.xml", "0815c4e401c7502c736d8c5c14927039");
		fileMD5.put("config/characters/max.xml", "71ca1dd7ff8b8960a86227f968aea318");
		fileMD5.put("config/characters/rufus.xml", "39774e97d7294d4d2626bad33631b637");
		fileMD5.put("config/characters/snake.xml", "954ba215dc772d54bcad9f1b0b4a52b1");
		fileMD5.put("config/characters/spot.xml", "405b647a3301b3bdf1680344eb119057");
		fileMD5.put("config/characters/squirrel.xml", "5d7cbb192857c0229d1fba77ba78a872");
		fileMD5.put("config/characters/teleport.xml", "733ba7e974d97b3be790d9f1f646833c");
		fileMD5.put("config/characters/tom.xml", "233727fdcb752a2ca57f50ee9825bf38");
		// Files with suffixed names such as these are separate keys, each needing its own entry;
		// nothing here derives one entry from another.
		fileMD5.put("config/characters/tom_2.xml", "1b7e4b3f0ecc4b5713768dd7d0016b2d");
		fileMD5.put("config/characters/tom_3.xml", "eb52c97b3626c48165f33f11b26b1f97");
		fileMD5.put("config/characters/trashpile1.xml", "c9063e2b54ed7a9829073b9cfcacd0b1");
		fileMD5.put("config/characters/trashpile2.xml", "5c6c4f06416eba1438ca3babd831eeef");
		fileMD5.put("config/characters/trashpile3.xml", "d49233d719d3828b97ddee15dd3650bb");
		fileMD5.put("config/characters/trashpile4.xml", "3041f3a2eff5c6115480a8d122028022");
		fileMD5.put("config/characters/trashpile5.xml", "9225a12986f528b56b8c79920145effe");
		fileMD5.put("config/characters/trashpile6.xml", "b618e521855feb554eba0193791e863a");
		fileMD5.put("config/characters/trashpile7.xml", "296e179234b0e204f1a9cc45481302f1");
		fileMD5.put("config/characters/trashpile8.xml", "c99e0a2ad493abd30237f11d5ba46afa");
		fileMD5.put("config/characters/trashpile9.xml", "a1d35506442dd5f180686f26822d9018");
		fileMD5.put("config/characters/treasure.xml", "460f53163e658d213d236afe745fc51b");
		fileMD5.put("config/characters/treasure_easy.xml", "c74739be1e9dec9f81574a38c7096d1f");
		fileMD5.put("config/characters/umbrella.xml", "af5630d84150ab826770a0d58e48a3af");
		fileMD5.put("config/complete.xml", "41189b43e6e589d59ee74d120382d21e");
		// The demo and solution files are listed individually, so adding a new demo file without
		// an entry here leaves it out of checkFiles entirely, since only keys in this map are
		// checked.
		fileMD5.put("config/demo/demo001.xml", "262ca894387a70f87759a00deaec3ecf");
		fileMD5.put("config/demo/demo002.xml", "72b76f6691c80d4d4f749ae388a4ab70");
		fileMD5.put("config/demo/demo006.xml", "341830847bb03495301f490ec1beb965");
		fileMD5.put("config/demo/demo007.xml", "0dc885e94f17f2fa338bc035bfc647d3");
		fileMD5.put("config/demo/solution001.xml", "937161137452b8d5b09f858e3a1c56ae");
		fileMD5.put("config/demo/solution002.xml", "e29de8281db5e5c15046f8f8f0955a99");
		fileMD5.put("config/demo/solution006.xml", "c95f12ccea51df38d8ca151dc467ae6a");
		fileMD5.put("config/demo/solution007.xml", "140283d77ac42348c1ba15b63527a585");
		fileMD5.put("config/endstage.xml", "75a0e01ee6c145e4233b76a3be48d150");
		fileMD5.put("config/global.xml", "9ad3d255ea66a6957f0616095377c613");
		fileMD5.put("config/interface.xml", "aaf51a706380bc453e9aa9e829013e14");
		fileMD5.put("config/levgen.xml", "d278ede6d0d588d7fb3c110f68c3f1e6");
		// This .dat file is hashed the same way as the XML files; the validator never parses
		// content, it only reads bytes.
		fileMD5.put("config/score.dat", "46a23db909b90b61fb56a212185bab53");
		fileMD5.put("config/zoom.xml", "e0037cc6dd79da6263a8ff0c01fa5d33");
		// Image entries are checked byte for byte, so re-exporting an image that looks identical
		// but is encoded differently still changes its digest and makes validation fail.
		fileMD5.put("sprites/64x64/1up.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/ad1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/ad2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/ad3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/ad4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/ad5.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/ad6.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/april.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/backdrop0_texture.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop0_texture2.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop0_texture3.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop0_texture4.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop0_texture5.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop0_texture6.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop1_texture.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop1_texture2.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop1_texture3.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop1_texture4.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop2_texture.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop2_texture2.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop2_texture3.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop2_texture4.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/backdrop2_texture5.png", "b87645ed0a4164dbacf60e1690cce07d");
		fileMD5.put("sprites/64x64/bird1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/bird2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/birddance1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/birddance2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		// JPEG files are included alongside PNGs; file type plays no part in the check, only the
		// path and the bytes.
		fileMD5.put("sprites/64x64/black.jpg", "21df2f77c66bd71d262a9b8ac2b7a322");
		fileMD5.put("sprites/64x64/blank.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/catnip.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codger1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codger2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerattackfrenzy1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerattackfrenzy2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerattackfrenzy3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerattackfrenzy4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerattackpile1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerattackpile2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerattackpile3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerattackpile4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerfight1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerfight2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerfight3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerfight4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerfrenzy1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/codgerfrenzy2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/exitbutton.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/exithole.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/fattom.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/fence.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/fight1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/fight2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/fight3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/fight4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/goldentom.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/gopher.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/greentick.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/hand1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/hand2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/helpbutton.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/howtoplay.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/junk1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2-1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2-2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2-3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2-4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2-5.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2-6.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2-7.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2-8.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2-9.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk5.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk6.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk7.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk8.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junk9.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junkattack1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junkattack2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junkattack3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/junkattack4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/leftarrow.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/levelbg.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/levelbutton.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/lock.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/logosplash1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/logosplash2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luiz1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luiz2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizattackfrenzy1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizattackfrenzy2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizattackfrenzy3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizattackfrenzy4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizattackpile1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizattackpile2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizattackpile3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizattackpile4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizfight1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizfight2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizfight3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizfight4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizfrenzy1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/luizfrenzy2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/max1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/max2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxattackfrenzy1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxattackfrenzy2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxattackfrenzy3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxattackfrenzy4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxattackpile1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxattackpile2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxattackpile3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxattackpile4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxfight1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxfight2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxfight3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxfight4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxfrenzy1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/maxfrenzy2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/melody.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/musicon-mute.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/musicon.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/noexit.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/norestartbutton.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/pawsbutton.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/pipeofpeace.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/playbutton.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/powerup.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/redx.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/restartbutton.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rewind.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufus.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/rufus1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufus2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusattackfrenzy1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusattackfrenzy2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusattackfrenzy3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusattackfrenzy4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusattackpile1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusattackpile2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusattackpile3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusattackpile4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusfight1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusfight2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusfight3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusfight4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusfrenzy1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/rufusfrenzy2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/snake1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/snake2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/splash1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/splash2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/splash3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/spot1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/spot2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/spoticon.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/squirrel1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/squirrel2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/teleport.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		// Near-identical names such as tom-beat and tombeat are separate keys, so each must exist
		// as its own asset file or the check for it fails.
		fileMD5.put("sprites/64x64/tom-beat.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tom-coin.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tom1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tom2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tombeat.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomcatnip1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomcatnip2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit10.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit11.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit12.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit5.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit6.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit7.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit8.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomexit9.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomfight1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomfight2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomfight3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tomfight4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tompile1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/tompile2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/toon-codger1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/toon-codger2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/toon-luiz1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/toon-luiz2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/toon-max1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/toon-max2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/toon-rufus1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/toon-rufus2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/toon-tom.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/treasure.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/treasure1.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/treasure2.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/treasure3.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/treasure4.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/treasure5.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/umbrella.png", "4da5c3f1d005c01c3cebdbfd791e0f5a");
		fileMD5.put("sprites/64x64/works1.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/works10.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/works2.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/works3.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/works4.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/works5.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/works6.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/works7.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/works8.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		fileMD5.put("sprites/64x64/works9.jpg", "4178b3b0ad6f8e01156452957cbc610f");
		// Font glyph images sit under their own folder; a glyph file added to that folder is only
		// checked once an entry for it is added here.
		fileMD5.put("font/64x64/0.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/1.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/2.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/3.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/4.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/5.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/6.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/7.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/8.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/9.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/a.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/apostrophe.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/asterisk.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/b.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/c.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_1.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_2.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_3.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_4.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_5.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_6.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_C.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_D.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_K.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_L.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_M.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_R.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/char_T.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/colon.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/comma.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/d.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/dash.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/e.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/exclamationmark.png", "2ed5313aa7cfa48631d1800f369087b2");
		// These font-folder paths share file names with entries under the sprites folder, but the
		// full path is the key, so the two sets of entries are independent.
		fileMD5.put("font/64x64/exitbutton.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/f.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/g.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/goldentom.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/greaterthan.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/h.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/hash.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/helpbutton.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/i.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/j.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/k.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/l.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/leftangle.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/leftbracket.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/lessthan.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/m.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/musicon-mute.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/musicon.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/n.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/o.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/p.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/pawsbutton.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/period.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/pipeofpeace.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/playbutton.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/q.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/questionmark.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/quotationmark.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/r.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/restartbutton.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/rightangle.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/rightbracket.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/s.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/semicolon.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/slash.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/t.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/teleport.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/tom-coin.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/twiddle.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/u.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/umbrella.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/v.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/w.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/x.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/y.png", "2ed5313aa7cfa48631d1800f369087b2");
		fileMD5.put("font/64x64/z.png", "2ed5313aa7cfa48631d1800f369087b2");
		// Sound entries cover WAV, OGG and MP3 files; audio is read as raw bytes, with no decoding
		// involved.
		fileMD5.put("sounds/1up.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/accept.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/ambient-dog.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/ambient-thunder.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/bird.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/boing.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/car1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/car2.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/car3.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/car4.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/catfight1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/catgrowl.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/cathiss.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/catmeow1.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/catmeow2.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/catnip.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/catnipmusic.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/catpant.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/catpurr.wav", "d21b33b3677055428f801677f6f1863f");
		// Nested sound folders are listed with their full relative paths; each level of the path
		// must match the packaged layout exactly.
		fileMD5.put("sounds/codger/pile1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/codger/pile2.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/codger/pile3.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/codger/pile4.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/codger/pile5.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/codger/pile6.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/codger/pile7.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/codger/pile8.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/codger/pile9.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/crickets.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/danger.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/dogbark1.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/dogbark2.wav", "d21b33b3677055428f801677f6f1863f");
		// MP3 entries follow the same rule as the others: any re-encode changes the bytes and
		// needs a new digest here.
		fileMD5.put("sounds/dogfight.mp3", "73e2b495cd98b5186406715d0e53536b");
		fileMD5.put("sounds/dogpant.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/dogs_loop.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/dogwhimper.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/exit.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/fanfare.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/growlhiss.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/gulp.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/idle.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/insert-coin.ogg", "d9948b372c1d055b486833166ab793cf");
		// This deeper folder is a separate key prefix from the entries just below it, so files
		// with the same name in the two folders are checked independently.
		fileMD5.put("sounds/max/frenzy/pile1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/frenzy/pile2.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/frenzy/pile3.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/frenzy/pile4.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/frenzy/pile5.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/frenzy/pile6.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/frenzy/pile7.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/frenzy/pile8.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/frenzy/pile9.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/pile1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/pile2.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/pile3.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/pile4.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/pile5.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/pile6.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/pile7.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/pile8.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/max/pile9.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/mew.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/music1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/music2.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/music3-1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/music3-2.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/music4.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/music5.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/music6.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/owl1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/owl2.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/owl3.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/owl4.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/owl5.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/panflute.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pile1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pile2.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pile3.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pile4.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pile5.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pile6.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pile7.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pile8.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pile9.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/pileoff.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/pileon.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/rain_loop.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/reject.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/snake.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/snore1.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/snore2.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/snore3.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/snore4.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/snore5.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/spot.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/squirrel.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/start-go.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/start-ready.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/success.mp3", "73e2b495cd98b5186406715d0e53536b");
		fileMD5.put("sounds/teleport.wav", "d21b33b3677055428f801677f6f1863f");
		// Trash pile sounds use .wav while the piles above use .ogg; the extension is part of the
		// key, so converting a file means renaming its entry as well as rehashing it.
		fileMD5.put("sounds/trash/pile1.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/trash/pile2.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/trash/pile3.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/trash/pile4.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/trash/pile5.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/trash/pile6.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/trash/pile7.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/trash/pile8.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/trash/pile9.wav", "d21b33b3677055428f801677f6f1863f");
		fileMD5.put("sounds/uhoh.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/umbrella.ogg", "d9948b372c1d055b486833166ab793cf");
		fileMD5.put("sounds/vroom.wav", "d21b33b3677055428f801677f6f1863f");
	}
	
	/**
	 * Returns true only if every listed file can be read and its digest matches the stored value.
	 * It returns false on the first mismatch or exception without checking the rest. An empty map
	 * yields true, because the loop body never runs. Each call re-reads every listed file, so the
	 * cost grows with total asset size.
	 */
	public boolean checkFiles()
	{
		// HashMap iteration order is unspecified, so which failing file is reached first may vary,
		// but the boolean result does not depend on order.
		Iterator<String> iterator = fileMD5.keySet().iterator();
		
		while(iterator.hasNext())
		{
			String filename = iterator.next();
			
			try
			{
				// The file is fully re-read and re-hashed on each call; no digest is cached
				// between calls.
				String newMD5 = getMD5Checksum(filename);
				
				// The stored value cannot be null here, since the key came from the map's own key
				// set; equals on the computed string decides the match.
				if(!newMD5.equals(fileMD5.get(filename)))
					return false;
			}
			catch (Exception e)
			{
				// Any failure to open, read or hash, such as a missing file, is reported the same
				// way as a mismatch, so callers cannot tell the two apart.
				return false;
			}
		}
		
		// Reached only after every key has been hashed and matched.
		return true;
	}

	/**
	 * Verify a single game asset
	 * @param filename With relative path from assets folder
	 * @return true if checksum is valid on file
	 */
	public boolean assetValid(String filename)
	{
		// Exceptions are caught here, so a missing or unreadable file gives false rather than
		// propagating.
		try
		{
			// This is the same hashing path used by checkFiles, so a single file and the full set
			// are judged by identical rules.
			String newMD5 = getMD5Checksum(filename);
			
			// The computed string is the receiver of equals, which keeps a missing table entry
			// from causing a NullPointerException.
			if(newMD5.equals(fileMD5.get(filename)))
				return true;
			// Mismatched digests and unlisted paths both arrive here.
			return false;
		}
		catch (Exception e)
		{
			// Matches the failure handling in checkFiles: errors count as invalid.
			return false;
		}
	}

	/**
	 * @return List of all assets verified by AssetValidator
	 */
	public Set<String> getAssetList()
	{
		// HashMap.keySet returns a live view of the map, not a copy, so removing a path through
		// the returned set also removes its entry, and later changes to the map show up in the
		// set.
		return fileMD5.keySet();
	}
}
