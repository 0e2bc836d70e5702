package com.cisco.aesop.cue_util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class G711UlawAudioFile {

  InputStream inputStream;
  AudioFormat audioFormat;
  int dataLength;
  byte[] intData;
  byte[] stringData;
  byte[] shortData;


  public G711UlawAudioFile(File uLawFile) throws FileNotFoundException {
    inputStream = null;
    inputStream = new FileInputStream(uLawFile);

    audioFormat = null;

    dataLength = 0;
    intData = null;
    stringData = null;
    shortData = null;
  }

  public G711UlawAudioFile(InputStream in) {
    inputStream = in;
  }

  // Checks whether the file is a RIFF/WAVE file in G.711 u-law format
  public boolean validate() throws IOException, WrongAudioFormatException{
    // The read methods use these buffers, so validate must run before any of them.
    intData = new byte[4];
    stringData = new byte[4];
    shortData = new byte[4];

    if (! readString().equalsIgnoreCase("RIFF")) {
      return (false);
    }

    // The RIFF size field is read only to move past it, and its value is not checked.
    readInt();

    // Read WAVE
    if (! readString().equalsIgnoreCase("WAVE")) {
      return (false);
    }

    //Read chunks
    String type;
    int size;
    // Read always 8 bytes
    while(true){
      type = readString();
      size = readInt();

      if (type.equals("fmt ")) {

        // The fmt body is read as 2+2+4+4+2+2 = 16 bytes, then a 2-byte extension size.
        audioFormat = new AudioFormat();
        audioFormat.setFormatTag(readShort());
        audioFormat.setChannels(readShort());
        audioFormat.setSamplesPerSec(readInt());
        audioFormat.setAvgBytesPerSec(readInt());
        audioFormat.setBlockAlign(readShort());
        audioFormat.setBitsPerSample(readShort());

        short extraFormatSize = readShort();
        if (extraFormatSize > 0) {

          // skip extra format size
          skip(extraFormatSize);
        }
        // The loop ends at the first "fmt " or "data" chunk, so whichever comes first decides
        // which fields get filled.
        break;

      } else if (type.equals("data")) {

        dataLength = size;
        break;
      }else {
        skip(size);
      }

    }
    // Check format
    boolean isUlaw = audioFormat != null && new AudioFormat(AudioFormat.G711_ULAW).equals(audioFormat);
    System.out.println("ROBIN return Value:" + isUlaw);
    return (isUlaw);
  }

  // skips the size bytes specified
  public void skip(int size) throws IOException{
    inputStream.skip(size);
  }

  // reads a 4 byte chunk type string from the file.
  // if end of file is reached, then this throws an IOException
  public String readString() throws IOException{
    int bytesRead = inputStream.read(stringData,0,4);

    if (bytesRead == -1){
      throw new IOException("End of file reached");
    }

    return (new String(stringData));
  }

  //read a 16-bit little-endian (i.e. Intel format) integer from the file.
  // if end of file is reached, then this throws an IOException
  public short readShort() throws IOException{

    short tValue = 0;

    int bytesRead = inputStream.read(shortData,0,2);

    // The masking rebuilds each byte as unsigned 0-255 without sign extension. Bytes 0x40 0x1F
    // give 0x1F40 = 8000.
    tValue = (short)((shortData[0] & 0x7f) | (0x80 & shortData[0]));
    tValue += (short)((shortData[1] & 0x7f) << 8 | (0x80 & shortData[1]) << 8);
    if (bytesRead == -1){
      throw new IOException("End of file reached");
    }
    return (tValue);
  }

  //Reads a 32-bit little-endian (i.e. Intel format) integer from the file.
  // if end of file is reached, then this throws an IOException
  public  int readInt() throws IOException {
    int tValue = 0;

    int bytesRead = inputStream.read(intData, 0, 4);
    // This uses the same unsigned assembly, so bytes 40 1F 00 00 give 8000. A top byte of 0x80 or
    // more yields a negative int.
    tValue = (intData[0] & 0x7f) | (0x80 & intData[0]);
    tValue += ((intData[1] & 0x7f) << 8) |((0x80 & intData[1]) << 8);
    tValue += ((intData[2] & 0x7f) << 16) |((0x80 & intData[2]) << 16);
    tValue += ((intData[3] & 0x7f) << 24) |((0x80 & intData[3]) << 24);
    if (bytesRead == -1){
      throw new IOException("End of file reached");
    }

    return (tValue);
  }

}
