package com.syvavan.musicplayer.fragment;

import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.adapter.FileAdapter;
import com.syvavan.musicplayer.adapter.FolderAdapter;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.model.FileEntry;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.loader.FolderListener;
import com.syvavan.musicplayer.loader.FolderLoadTask;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Browses storage one directory at a time. The loaded folders and tracks sit in static lists
 * shared across instances.
 */
public class FolderFragment extends BaseFragment implements FolderListener {
    public static ArrayList<FileEntry> allFolderItems; // Danh sách tất cả các mục thư mục
    /**
     * Kept index-aligned with allFolderItems: findSongFile returns the track at the same index as
     * the matching folder entry.
     */
    public static ArrayList<Track> allSongFiles; // Danh sách tất cả các tệp Track
    private RecyclerView pathRecycler; // RecyclerView để hiển thị đường dẫn
    private AppCompatImageView equalizerButton; // Nút Equalizer
    private RecyclerView fileRecycler; // RecyclerView để hiển thị các tệp
    private MainActivity mainActivity; // Hoạt động chính

    private FolderAdapter pathAdapter; // Adapter cho RecyclerView đường dẫn
    private FileAdapter fileAdapter; // Adapter cho RecyclerView tệp
    public ArrayList<FileEntry> pathItems; // Các mục đường dẫn
    public ArrayList<FileEntry> fileItems; // Các mục tệp
    /**
     * Parallel to fileItems, one slot per row, with null for folder rows, so a row position is
     * also an index into this list.
     */
    public ArrayList<Track> fileSongFiles; // Các tệp được hiển thị trong thư mục hiện tại

    private SwipeRefreshLayout swipeRefresh; // Bố cục làm mới


    public FolderFragment(MainActivity mainActivity) {
        this.mainActivity = mainActivity; // Khởi tạo hoạt động chính
    }

    private void bindViews(View view) {
        // Ánh xạ các view
        equalizerButton = view.findViewById(R.id.ivEqualizer);
        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.showEqualizer(); // Hiển thị Equalizer
            }
        });

        pathRecycler = view.findViewById(R.id.rcFilesPath);
        fileRecycler = view.findViewById(R.id.rcFile);
        swipeRefresh = view.findViewById(R.id.swRefresh);

        // Thiết lập danh sách đường dẫn và tệp
        setupPathList();
        setupFileList();

        if (allFolderItems == null) {
            allFolderItems = new ArrayList<>(); // Khởi tạo danh sách thư mục nếu null
        }
        if (allSongFiles == null) {
            allSongFiles = new ArrayList<>(); // Khởi tạo danh sách tệp bài hát nếu null
        }

        if (allFolderItems.size() == 0) {
            loadFolders(); // Tải danh sách thư mục nếu danh sách trống
        }
    }


    /**
     * The entry whose path is this file's path gives the track. Returns null when no entry
     * matches, and the file is then left out of the list.
     */
    private Track findSongFile(File file) {
        for (int i = 0; i < allFolderItems.size(); i++) {
            FileEntry folderItem = allFolderItems.get(i); // Lấy mục thư mục tại vị trí i
            if (folderItem.path.equals(file.getAbsolutePath())) {
                return allSongFiles.get(i); // Trả về tệp bài hát tương ứng nếu tìm thấy
            }
        }
        return null; // Trả về null nếu không tìm thấy
    }

    // Thiết lập RecyclerView cho danh sách tệp
    private void setupFileList() {
        fileRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        if (fileItems == null) {
            fileItems = new ArrayList<>(); // Khởi tạo danh sách tệp nếu null
        }
        if (fileSongFiles == null) {
            fileSongFiles = new ArrayList<>(); // Khởi tạo danh sách tệp bài hát nếu null
        }
        fileAdapter = new FileAdapter(mainActivity, this, fileItems, fileSongFiles); // Khởi tạo FileAdapter
        fileRecycler.setAdapter(fileAdapter); // Đặt adapter cho RecyclerView

        RecyclerItemClickHelper.attachTo(fileRecycler).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View clickedView) {
                FileEntry item = fileItems.get(position); // Lấy mục tại vị trí
                if (!item.isAudio) {
                    File directory = new File(item.path); // Lấy thư mục từ đường dẫn
                    showPathItems(directory); // Hiển thị đường dẫn
                    listDirectory(directory); // Liệt kê nội dung của thư mục
                } else {
                    // Passes the whole row list, including null slots for folders, with the
                    // clicked row as the start index.
                    PlaybackService.playSongs(fileSongFiles, position, true); // Phát bài hát
                    fileAdapter.notifyDataSetChanged(); // Thông báo adapter về sự thay đổi dữ liệu
                    mainActivity.expandPlayer(); // Mở rộng trình phát nhạc
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFolders(); // Tải lại danh sách thư mục khi làm mới
            }
        });
    }
    // Thiết lập RecyclerView cho danh sách đường dẫn
    private void setupPathList() {
        pathRecycler.setLayoutManager(new LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false)
        );
        if (pathItems == null) {
            pathItems = new ArrayList<>(); // Khởi tạo danh sách đường dẫn nếu null
        }
        pathAdapter = new FolderAdapter(
                context,
                pathItems
        ); // Khởi tạo FolderAdapter
        pathRecycler.setAdapter(pathAdapter); // Đặt adapter cho RecyclerView

        RecyclerItemClickHelper.attachTo(pathRecycler).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View clickedView) {
                FileEntry folder = pathItems.get(position); // Lấy mục thư mục tại vị trí
                File directory = new File(folder.path); // Lấy thư mục từ đường dẫn

                if (directory.isDirectory()) {
                    // Only the deeper crumbs respond: more than 3 crumbs and position 2 or later.
                    // Clicks on the first two crumbs, or on a short path, do nothing.
                    if(pathItems.size() > 3 && position >= 2) // Kiểm tra điều kiện
                    {
                    showPathItems(directory); // Hiển thị đường dẫn
                    listDirectory(directory); // Liệt kê nội dung của thư mục
                    }
                } else {
                    // A crumb is always a directory entry from showPathItems, so this branch runs
                    // only when the path is no longer a directory, and then uses the crumb
                    // position as a track index.
                    PlaybackService.playSongs(fileSongFiles, position, true); // Phát bài hát
                    fileAdapter.notifyDataSetChanged(); // Thông báo adapter về sự thay đổi dữ liệu
                }

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        if (allFolderItems == null || allFolderItems.size() == 0) {
            loadFolders(); // Tải lại danh sách thư mục nếu cần
        } else if (pathItems.size() == 0) {
            File rootPath = Environment.getExternalStorageDirectory(); // Lấy đường dẫn thư mục gốc
            showPathItems(rootPath); // Hiển thị đường dẫn gốc
            listDirectory(rootPath); // Liệt kê nội dung thư mục gốc
        }
    }

    // Điều hướng lên trên trong cấu trúc thư mục
    public boolean navigateUp() {
        // return false nếu ta đang ở gốc
        int upIndex = pathItems.size() - 2; // Tính toán chỉ số cho thư mục cha

        // At 3 or fewer crumbs this counts as the root and returns false, so the caller can handle
        // back itself.
        if (upIndex >= 0 && pathItems.size() > 3) {
            File path = new File(pathItems.get(upIndex).path); // Lấy đường dẫn cho thư mục cha
            showPathItems(path); // Hiển thị đường dẫn cho thư mục cha
            listDirectory(path); // Liệt kê nội dung thư mục cha
            return true;
        }

        return false; // Trả về false nếu không thể điều hướng lên trên
    }

    // Tải danh sách thư mục
    public void loadFolders() {
        swipeRefresh.setRefreshing(true); // Hiển thị biểu tượng làm mới
        FolderLoadTask loadTask = new FolderLoadTask(context); // Tạo tác vụ tải thư mục
        loadTask.setListener(this); // Đặt thính giả
        loadTask.execute(); // Thực hiện tác vụ
    }

    // Cuộn RecyclerView của danh sách tệp về vị trí bắt đầu
    public void scrollToTop() {
        fileRecycler.scrollToPosition(0); // Cuộn về vị trí đầu tiên
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_folders; // Trả về ID layout
    }

    @Override
    public void onFoldersLoaded(ArrayList<FileEntry> folderList, ArrayList<Track> songFiles) {
        allFolderItems.clear(); // Xóa danh sách thư mục cũ
        allFolderItems.addAll(folderList); // Thêm danh sách thư mục mới

        allSongFiles.clear(); // Xóa danh sách tệp bài hát cũ
        allSongFiles.addAll(songFiles); // Thêm danh sách tệp bài hát mới

        File rootPath = Environment.getExternalStorageDirectory(); // Lấy đường dẫn gốc
        showPathItems(rootPath); // Hiển thị đường dẫn gốc
        listDirectory(rootPath); // Liệt kê nội dung thư mục gốc
        swipeRefresh.setRefreshing(false); // Tắt biểu tượng làm mới
    }

    @Override
    public void onViewCreated(View view) {
        // Ánh xạ các view và thiết lập sự kiện
        bindViews(view);
    }

    // Hiển thị các mục đường dẫn
    private void showPathItems(File folder) {
        pathItems.clear(); // Xóa danh sách đường dẫn cũ

        FileEntry item = new FileEntry(folder.getName(), folder.getAbsolutePath(), false);
        pathItems.add(0, item); // Thêm mục thư mục hiện tại vào đầu danh sách

        String path = folder.getParent(); // Lấy đường dẫn cha

        while (true) {
            if (path != null && !path.equals("")) {
                File parent = new File(path); // Lấy thư mục cha

                // The filesystem root has an empty name and gets no crumb; the walk continues to
                // its parent, which is null.
                if (parent.getName().trim().equals("")) {
                    // Bỏ qua thư mục không có tên (thư mục gốc "/")
                    path = parent.getParent();
                    continue;
                }

                item = new FileEntry(parent.getName(), parent.getAbsolutePath(), false); // Tạo mục cho thư mục cha
                pathItems.add(0, item); // Thêm mục cho thư mục cha vào đầu danh sách
                path = parent.getParent(); // Cập nhật đường dẫn tiếp theo
            } else {
                break; // Thoát khỏi vòng lặp nếu đường dẫn là null hoặc rỗng
            }
        }
        pathAdapter.notifyDataSetChanged(); // Thông báo adapter về sự thay đổi dữ liệu
    }


    // Liệt kê nội dung của một thư mục
    private void listDirectory(File folder) {
        fileItems.clear(); // Xóa danh sách tệp cũ
        fileSongFiles.clear(); // Xóa danh sách tệp bài hát cũ
        File[] filesAndFolders = folder.listFiles(); // Lấy danh sách các tệp và thư mục

        if (filesAndFolders != null) { // Thư mục có thể đọc được
            for (int i = 0; i < filesAndFolders.length; ++i) {
                File item = filesAndFolders[i]; // Lấy mục tệp hoặc thư mục

                if (item.isDirectory()) {
                    File[] containedItems = item.listFiles(); // Lấy danh sách các mục trong thư mục

                    // A subfolder is listed only if it is non-empty and some loaded path lies
                    // under it.
                    if (isInFolder(item) && containedItems != null && containedItems.length > 0) {
                        FileEntry fileEntry = new FileEntry(item.getName(), item.getAbsolutePath(), false); // Tạo mục tệp
                        fileItems.add(fileEntry); // Thêm vào danh sách tệp
                        fileSongFiles.add(null); // Thêm giá trị null vào danh sách tệp bài hát
                    }
                } else {
                    Track songFile = findSongFile(item); // Lấy tệp bài hát tương ứng nếu có

                    if (songFile != null) {
                        FileEntry fileEntry = new FileEntry(item.getName(), item.getAbsolutePath(), true); // Tạo mục tệp
                        fileItems.add(fileEntry); // Thêm vào danh sách tệp
                        fileSongFiles.add(songFile); // Thêm tệp bài hát vào danh sách tệp bài hát
                    }
                }
            }
        } else if (folder.getName().equals("emulated")) {
            FileEntry fileEntry = new FileEntry("0", folder.getAbsolutePath() + "/0", false); // Tạo mục tệp cho "emulated"
            fileItems.add(fileEntry); // Thêm vào danh sách tệp
        }

        fileAdapter.notifyDataSetChanged(); // Thông báo adapter về sự thay đổi dữ liệu
    }


    /**
     * True when any loaded path lies under this folder, so ancestors of loaded folders pass as
     * well.
     */
    private boolean isInFolder(File item) {
        for (int i = 0; i < allFolderItems.size(); ++i) {
            FileEntry folderItem = allFolderItems.get(i); // Lấy mục thư mục tại vị trí i

            if (folderItem.path.startsWith(item.getAbsolutePath() + File.separator)) {
                return true; // Trả về true nếu tìm thấy mục trong thư mục
            }
        }
        return false; // Trả về false nếu không tìm thấy mục trong thư mục
    }


    /**
     * Compares, ignoring case, the parent of the path held in each track's artist field with the
     * folder path.
     */
    public ArrayList<Track> songFilesIn(FileEntry musicFolder) {
        ArrayList<Track> songs = new ArrayList<>(); // Danh sách các bài hát trong thư mục

        for (int i = 0; i < allSongFiles.size(); ++i) {
            Track song = allSongFiles.get(i); // Lấy bài hát tại vị trí i
            String songDirectoryPath = new File(song.getArtist()).getParent(); // Lấy đường dẫn thư mục của bài hát

            if (songDirectoryPath.toLowerCase().equals(musicFolder.path.toLowerCase())) {
                songs.add(song); // Thêm bài hát vào danh sách nếu thuộc cùng thư mục
            }
        }
        return songs; // Trả về danh sách các bài hát
    }
}
